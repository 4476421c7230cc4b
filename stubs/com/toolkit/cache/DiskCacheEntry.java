/*
 * Stand-in for com.toolkit.cache.DiskCacheEntry of the maker's in-house toolkit (no registry serves
 * it), written from com/d/cache/resource/ResourceManager.getDiskCacheEntry: one stored entry of a
 * DiskCache, the URI and the file that holds it.
 */
package com.toolkit.cache;

import android.net.Uri;

import java.io.File;

public class DiskCacheEntry {

    private final Uri uri;
    private final File file;

    DiskCacheEntry(Uri uri, File file) {
        this.uri = uri;
        this.file = file;
    }

    public Uri getUri() {
        return uri;
    }

    public File getFile() {
        return file;
    }
}
