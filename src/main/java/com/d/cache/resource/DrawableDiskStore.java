/*
 * Writes downloaded resource bytes into a DiskCache keyed by the resource's Uri, then looks the
 * stored file up again by the same key. The progress variant wraps the input in a
 * ProgressInputStream so that each read reports progress while write saves the stream.
 */
package com.d.cache.resource;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.toolkit.cache.DiskCache;
import com.d.net.request.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Store resource to disk cache.
 */
public class DrawableDiskStore implements ResourceStore<BitmapDrawable> {

    DiskCache diskCache;

    public DrawableDiskStore(Context context, DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    @Override
    public File getFile(ResourceUri uri) {
        File cachedFile = diskCache.getFile(uri.getUri());
        if (cachedFile == null)
            return null;

        return cachedFile;
    }

    @Override
    public void write(ResourceUri resourceUri, InputStream input) throws IOException {
        diskCache.save(resourceUri.getUri(), input);
    }

    @Override
    public void writeWithProgress(ResourceUri resourceUri, InputStream input, long totalLength,
            DownloadProgressCallback progressListener) throws IOException {
        // The wrapper counts bytes as DiskCache.save pulls them, so progress advances only as data
        // is actually stored.
        input = new ProgressInputStream(input, totalLength, progressListener);
        write(resourceUri, input);
    }
}
