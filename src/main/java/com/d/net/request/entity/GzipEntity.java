/*
 * Wraps an outgoing HttpEntity so its body is gzip-compressed as it is written, and marks the
 * entity with gzip content encoding.
 */
package com.d.net.request.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

public class GzipEntity extends AbstractHttpEntity {

    HttpEntity wrappedEntity;

    public GzipEntity(HttpEntity wrapped) {
        wrappedEntity = wrapped;
        setContentEncoding("gzip");
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // getContent and getContentLength expose the wrapped, uncompressed data and length; only
        // writeTo compresses.
        return wrappedEntity.getContent();
    }

    @Override
    public long getContentLength() {
        return wrappedEntity.getContentLength();
    }

    @Override
    public boolean isChunked() {
        // The compressed size is unknown until the body is written, so it is sent chunked;
        // getContentLength still reports the uncompressed size.
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return wrappedEntity.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return wrappedEntity.isStreaming();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(outstream);
        wrappedEntity.writeTo(gzip);
        // Writes the remaining compressed data and the trailer without closing outstream.
        gzip.finish();
    }

}
