/*
 * Zips a world folder recursively into rootDir/domain/upload. Every entry sits under a single top
 * folder named from the prefix, the world name and the map version, and the zip file carries the
 * same name. pack builds the names and add walks the tree.
 */
package com.duowan.mconline.core.jni;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a world folder into the zip a friend server keeps: the world sits in one folder named
 * friend_server_map_prefix + the world's folder name + "_" + the map version.
 */
public class MapPacker {

    public static File pack(File worldFolder, long mversion) throws IOException {
        String prefix = AppContext.getString2(R.string.friend_server_map_prefix);
        String name = worldFolder.getName();
        // A world that came from a friend server already carries the prefix and a version.
        if (name.startsWith(prefix) && name.lastIndexOf('_') > prefix.length()) {
            name = name.substring(prefix.length(), name.lastIndexOf('_'));
        }
        String top = prefix + name + "_" + mversion;
        File dir = new File(FileUtils.getRootDir(), "domain/upload");
        dir.mkdirs();
        File zip = new File(dir, top + ".zip");
        // An existing zip of the same name is overwritten, and the stream is closed even when a
        // file fails to read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, worldFolder, top + "/");
        }
        return zip;
    }

    private static void add(ZipOutputStream out, File folder, String path) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null for a non-folder or an I/O error, and such a folder adds nothing;
        // empty folders get no entry either.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(out, f, path + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(path + f.getName()));
            try (InputStream in = new FileInputStream(f)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
