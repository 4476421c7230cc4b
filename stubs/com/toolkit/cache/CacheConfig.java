/*
 * Stand-in for com.toolkit.cache.CacheConfig of the maker's in-house toolkit (no registry serves
 * it), written from its caller com/d/cache/resource/ResourceManager: the directory the file and
 * disk caches keep their files in. By default the app's cache directory; a relative directory
 * name is taken inside it.
 */
package com.toolkit.cache;

import android.content.Context;

import java.io.File;

public class CacheConfig {

    private final File cacheDirectory;

    private CacheConfig(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    File getCacheDirectory() {
        return cacheDirectory;
    }

    public static class Builder {
        private String cacheDirectory;

        public Builder setCacheDirectory(String cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public CacheConfig build(Context context) {
            if (cacheDirectory == null) {
                return new CacheConfig(context.getCacheDir());
            }
            File dir = new File(cacheDirectory);
            return new CacheConfig(dir.isAbsolute() ? dir : new File(context.getCacheDir(), cacheDirectory));
        }
    }
}
