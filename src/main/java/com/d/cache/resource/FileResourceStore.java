/*
 * Saves response bodies into a FileCache keyed by the resource's Uri and returns the cached File.
 * Every method silently does nothing, or returns null, when the cache, the ResourceUri or its Uri
 * is null, so callers get no error in those cases.
 */
package com.d.cache.resource;

import android.content.Context;

import com.toolkit.cache.FileCache;
import com.d.net.request.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Store resource to disk cache.
 */
public class FileResourceStore implements ResourceStore<File> {

    public FileCache fileCache;

    public FileResourceStore(Context context, FileCache fileCache) {
        this.fileCache = fileCache;
    }

    @Override
    public File getFile(ResourceUri uri) {
        if (fileCache == null)
            return null;
        if (uri == null || uri.getUri() == null)
            return null;
        return fileCache.getFile(uri.getUri());
    }

    @Override
    public void write(ResourceUri resourceUri, InputStream input) throws IOException {
        if (fileCache == null)
            return;
        if (resourceUri == null || resourceUri.getUri() == null)
            return;
        fileCache.save(resourceUri.getUri(), input);
    }

    @Override
    public void writeWithProgress(ResourceUri resourceUri, InputStream input, long totalLength,
            DownloadProgressCallback progressListener) throws IOException {
        if (fileCache == null)
            return;
        if (resourceUri == null || resourceUri.getUri() == null)
            return;

        // The null checks run before wrapping, so no ProgressInputStream is created for a write
        // that would be skipped. Reads then report progress as FileCache.save consumes the stream.
        input = new ProgressInputStream(input, totalLength, progressListener);
        write(resourceUri, input);
    }
}
