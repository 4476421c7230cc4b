/*
 * Wraps another InputStream and, after every read, adds the returned count to a StoreStatus and
 * passes that status to the listener. The listener is optional. The same status object is handed
 * to every callback and is replaced only by reset. mark, skip and the remaining methods delegate
 * to the wrapped stream without touching the count.
 */
package com.d.cache.resource;

import com.d.net.request.DownloadProgressCallback;
import com.d.net.request.DownloadProgressCallback.StoreStatus;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream{


    DownloadProgressCallback listener;
    StoreStatus status;
    long totalLength;

    InputStream stream;

    public ProgressInputStream(InputStream stream, long totalLength,
            DownloadProgressCallback listener)
            throws IOException {
        // A null source fails at construction with an IOException rather than on the first read.
        if (stream == null)
            throw new IOException();
        this.totalLength = totalLength;
        this.listener = listener;
        this.status = new StoreStatus(totalLength);
        this.stream = stream;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        int out = stream.read();
        status.addReceivedSize(1);
        if (listener != null)
            listener.statusCallback(status);
        return out;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int out = stream.read(buffer);
        status.addReceivedSize(out);
        if (listener != null)
            listener.statusCallback(status);
        return out;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int out = stream.read(buffer, offset, count);
        status.addReceivedSize(out);
        if (listener != null)
            listener.statusCallback(status);
        return out;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
        // A fresh StoreStatus restarts the received count at zero and the listener is told at
        // once; bytes read after reset are counted again from that point.
        status = new StoreStatus(totalLength);
        if (listener != null)
            listener.statusCallback(status);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not added to the received count.
        return stream.skip(byteCount);
    }

}
