package com.d.cache.resource;

import com.d.net.request.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource store interface. Implementation of this interface should be capable
 * to store resource in some media(disk, memory etc).
 * 
 * @param <T> Data structure of resource.
 */
public interface ResourceStore<T> {
    /**
     * Returns the stored file for the URI, or null when none is stored.
     */
    public File getFile(ResourceUri resourceUri);

    public void write(ResourceUri resourceUri, InputStream input) throws IOException;

    /**
     * Like write, but reports progress against totalLength while the input is read.
     */
    public void writeWithProgress(ResourceUri resourceUri, InputStream input, long totalLength,
            DownloadProgressCallback progressListener) throws IOException;
}
