/*
 * Every public entry point leads to the private stream unzip. It walks the entries of a
 * ZipInputStream, checks that each resolved path stays under the target folder, and either makes
 * folders or copies the entry's bytes. The file-name overloads open and close the file stream
 * themselves; the stream overload leaves closing to the caller.
 */
package com.duowan.mconline.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives: downloaded maps, resource packs and native libraries.
 */
public class ZipUtils {

    /**
     * Unpacks the archive zipFile into targetDir (note the order: target first), keeping its
     * folders.
     */
    public static void unzip(String targetDir, String zipFile) throws IOException {
        unzip(zipFile, targetDir, true);
    }

    /**
     * Unpacks the archive zipFile into targetDir; with keepDirs false every file lands directly in
     * targetDir under its own name.
     */
    public static void unzip(String zipFile, String targetDir, boolean keepDirs) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            unzip(in, targetDir, keepDirs);
        }
    }

    /**
     * Unpacks the archive read from in into targetDir, keeping its folders. The stream is not
     * closed.
     */
    public static void unzip(InputStream in, String targetDir) throws IOException {
        unzip(in, targetDir, true);
    }

    private static void unzip(InputStream in, String targetDir, boolean keepDirs) throws IOException {
        File target = new File(targetDir);
        target.mkdirs();
        // Canonical paths resolve .. and links, so an entry such as ../x that would land beside
        // the target is rejected with an IOException before anything is written for it.
        String root = target.getCanonicalPath();
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // With keepDirs false, a/b/c.txt becomes c.txt, and a later entry of the same name
            // overwrites an earlier one.
            String name = keepDirs ? entry.getName() : new File(entry.getName()).getName();
            File file = new File(target, name);
            String path = file.getCanonicalPath();
            // The separator suffix stops a sibling folder such as target2 from passing as inside
            // target.
            if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                throw new IOException("Zip entry is outside the target folder: " + name);
            }
            if (entry.isDirectory()) {
                if (keepDirs) {
                    file.mkdirs();
                }
                continue;
            }
            // Needed for archives that list files without their folder entries.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                // read returns only the current entry's data and gives -1 at the entry's end.
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Makes the folders the file will be written into.
     */
    public static File prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so no folder is made.
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }
}
