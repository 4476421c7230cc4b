/*
 * Turns an HTTP response body into a cached File. parse and parseGzip ask the ResourceManager for
 * a ResourceStore that matches the entity's content type. They stream the body into that store
 * under the stored ResourceUri, unzipping it on the gzip path, and then read the stored File back.
 * When the progress callback is a DownloadProgressCallback, the write goes through
 * writeWithProgress so byte counts are reported; any other callback type is ignored. The entity is
 * consumed after the write.
 */
package com.d.cache.resource;

import com.toolkit.exception.ResponseParseException;
import com.toolkit.exception.ResponseException;
import com.d.net.request.DownloadProgressCallback;
import com.d.net.request.ProgressCallback;
import com.d.net.request.parser.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FileEntityParser implements ResponseParser<File> {

    private ResourceManager manager;

    private ResourceUri resourceUri;

    public FileEntityParser(ResourceManager resourceManager, ResourceUri resourceUri) {
        this.resourceUri = resourceUri;
        this.manager = resourceManager;
    }

    /**
     * Returns whatever the store holds for the URI after writing. A store that skipped the write,
     * such as FileResourceStore given a null URI, yields its plain lookup result, which may be
     * null.
     */
    private File writeAndGetFile(ResourceStore store, InputStream input) throws IOException {
        store.write(resourceUri, input);
        return store.getFile(resourceUri);
    }

    private File writeAndGetFileWithProgress(ResourceStore store, InputStream input,
            long totalLength,
            DownloadProgressCallback progressListener) throws IOException {
        store.writeWithProgress(resourceUri, input, totalLength, progressListener);
        return store.getFile(resourceUri);
    }

    @Override
    public void processHeaders(Header[] headers) {
        // Do nothing.
    }

    @Override
    public File parse(HttpEntity entity, ProgressCallback<?> progressListener) throws IOException,
            ResponseParseException, ResponseException {
        return parseEntity(entity, progressListener);
    }

    @Override
    public File parseGzip(HttpEntity entity, ProgressCallback<?> progressListener)
            throws IOException, ResponseParseException, ResponseException {
        return parseGzipEntity(entity, progressListener);
    }

    public File parseEntity(HttpEntity entity, ProgressCallback<?> progressListener)
            throws IOException, ResponseParseException {
        File out = null;
        // instanceof is false for null, so a missing listener takes the plain write path.
        boolean progress = progressListener instanceof DownloadProgressCallback;
        if (progress) {
            out = writeAndGetFileWithProgress(manager.resourceStoreFor(entity), entity.getContent(),
                    entity.getContentLength(), (DownloadProgressCallback) progressListener);
        } else {
            out = writeAndGetFile(manager.resourceStoreFor(entity), entity.getContent());
        }
        // Releases the entity's content after the body has been copied; this is not reached if the
        // write threw.
        entity.consumeContent();
        return out;
    }

    public File parseGzipEntity(HttpEntity entity, ProgressCallback<?> progressListener)
            throws IOException, ResponseParseException, ResponseException {
        File out = null;
        boolean progress = progressListener instanceof DownloadProgressCallback;
        if (progress) {
            // Progress counts the bytes read from the GZIPInputStream, which are decompressed
            // bytes, against the entity's Content-Length.
            out = writeAndGetFileWithProgress(manager.resourceStoreFor(entity),
                    new GZIPInputStream(entity.getContent()), entity.getContentLength(), (DownloadProgressCallback) progressListener);
        } else {
            out = writeAndGetFile(manager.resourceStoreFor(entity),
                    new GZIPInputStream(entity.getContent()));
        }
        entity.consumeContent();
        return out;
    }

}
