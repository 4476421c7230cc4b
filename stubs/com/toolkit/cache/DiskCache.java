/*
 * Stand-in for com.toolkit.cache.DiskCache of the maker's in-house toolkit (no registry serves it),
 * written from its callers in com/d/cache/resource (ResourceManager, DrawableDiskStore): a file
 * cache in the "disk" folder of the configured cache directory, held to a size in bytes (default
 * 20 MB). Reads mark an entry as used; after each save the least recently used files are deleted
 * until the folder fits, never the one just saved.
 */
package com.toolkit.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache extends FileCache {

    private long cacheSize = 20L * 1024 * 1024;

    DiskCache(File directory) {
        super(directory);
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    @Override
    public File getFile(Uri uri) {
        File file = super.getFile(uri);
        if (file != null) {
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    /**
     * The entry for the URI, or null when none is stored.
     */
    public DiskCacheEntry getEntry(Uri uri) {
        File file = getFile(uri);
        return file == null ? null : new DiskCacheEntry(uri, file);
    }

    @Override
    public void save(Uri uri, InputStream input) throws IOException {
        super.save(uri, input);
        trim(fileFor(uri));
    }

    private synchronized void trim(File keep) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            if (!isTemp(file)) {
                total += file.length();
            }
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= cacheSize) {
                break;
            }
            long length = file.length();
            if (!file.equals(keep) && !isTemp(file) && file.delete()) {
                total -= length;
            }
        }
    }

    public static class Builder {
        private final Context context;
        private CacheConfig config;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(CacheConfig config) {
            this.config = config;
            return this;
        }

        public DiskCache build() {
            CacheConfig cacheConfig = config != null ? config : new CacheConfig.Builder().build(context);
            return new DiskCache(new File(cacheConfig.getCacheDirectory(), "disk"));
        }
    }
}
