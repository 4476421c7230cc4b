/*
 * Stand-in for com.toolkit.cache.FileCache of the maker's in-house toolkit (no registry serves it),
 * written from its callers in com/d/cache/resource (ResourceManager, FileResourceStore): keeps one
 * file per URI in the "files" folder of the configured cache directory, named by the MD5 of the
 * URI. A save goes to a temporary file first and replaces the stored one only when complete.
 */
package com.toolkit.cache;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCache {

    private static final String TEMP_SUFFIX = ".tmp";

    final File directory;

    FileCache(File directory) {
        this.directory = directory;
    }

    public boolean contains(Uri uri) {
        return fileFor(uri).isFile();
    }

    /**
     * The stored file for the URI, or null when none is stored.
     */
    public File getFile(Uri uri) {
        File file = fileFor(uri);
        return file.isFile() ? file : null;
    }

    /**
     * Reads the input to its end (without closing it) and stores it for the URI.
     */
    public void save(Uri uri, InputStream input) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File file = fileFor(uri);
        File temp = new File(directory, file.getName() + TEMP_SUFFIX);
        boolean written = false;
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            written = true;
        } finally {
            out.close();
            if (!written) {
                temp.delete();
            }
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot store " + file);
        }
    }

    File fileFor(Uri uri) {
        return new File(directory, md5(uri.toString()));
    }

    static boolean isTemp(File file) {
        return file.getName().endsWith(TEMP_SUFFIX);
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private CacheConfig config;

        public Builder setConfig(CacheConfig config) {
            this.config = config;
            return this;
        }

        public FileCache build() {
            return new FileCache(new File(config.getCacheDirectory(), "files"));
        }
    }
}
