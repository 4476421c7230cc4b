/*
 * One shared instance: start records the server id and world folder and fingerprints the folder at
 * that moment, isChanged fingerprints the folder again and compares, and clear forgets all three.
 * Every access is synchronized on the instance, so start, isChanged and clear never interleave.
 */
package com.duowan.mconline.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The friend-server world this device hosts: which server, where the game keeps the world, and a
 * fingerprint of the world as it was synced, so that only a changed world is uploaded afterwards.
 */
public class DomainSyncState {
    private static final DomainSyncState instance = new DomainSyncState();

    private int sid;
    private File worldDir;
    private String fingerprint;

    public static DomainSyncState getInstance() {
        return instance;
    }

    public synchronized void start(int sid, File worldDir) {
        this.sid = sid;
        this.worldDir = worldDir;
        this.fingerprint = fingerprint(worldDir);
    }

    public synchronized int getSid() {
        return sid;
    }

    public synchronized File getWorldDir() {
        return worldDir;
    }

    /** Whether the world differs from the synced one. */
    public synchronized boolean isChanged() {
        // False after clear or before start, since no world folder is set then.
        return worldDir != null && !fingerprint(worldDir).equals(fingerprint);
    }

    public synchronized void clear() {
        sid = 0;
        worldDir = null;
        fingerprint = null;
    }

    /** MD5 over the names and contents of the folder's files, in name order. */
    static String fingerprint(File dir) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest(md5, dir, "");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two lowercase hex digits (byte -1 masks to 0xff, giving "ff"),
                // so the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // A read failure gives an empty fingerprint rather than an exception.
            return "";
        }
    }

    private static void digest(MessageDigest md5, File dir, String path) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // listFiles returns files in no fixed order; sorting makes the same folder always hash the
        // same way.
        Arrays.sort(files);
        for (File f : files) {
            // The relative path is hashed before the content, so renaming or moving a file changes
            // the fingerprint. A file level.dat in folder db is fed in as "db/level.dat".
            md5.update((path + f.getName()).getBytes("UTF-8"));
            if (f.isDirectory()) {
                digest(md5, f, path + f.getName() + "/");
                continue;
            }
            try (InputStream in = new FileInputStream(f)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    md5.update(buffer, 0, n);
                }
            }
        }
    }
}
