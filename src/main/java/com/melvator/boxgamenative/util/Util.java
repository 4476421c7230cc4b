/*
 * Provides two file helpers. One gives the device a stable id by keeping a random UUID in a hidden
 * file on external storage and reusing it on later runs. The other streams a file through MD5 and
 * returns the hex digest.
 */
package com.melvator.boxgamenative.util;

import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Util {

    /**
     * The device's id for the reports: a random UUID kept in a file on external storage, made on
     * first use, so that it stays the same across runs. "" when the file can be neither read nor
     * written.
     */
    public static String getUUIDFromFile() {
        // The path is fixed under the external storage root. Reading and writing it need storage
        // access, and without it the call ends in the IOException branch.
        File file = new File(Environment.getExternalStorageDirectory(), ".boxgamenative/uuid");
        try {
            if (file.exists()) {
                String saved = FileUtils.readFileToString(file, "UTF-8").trim();
                // An empty or whitespace-only file is treated as missing, so a new UUID is written
                // over it.
                if (!saved.isEmpty()) {
                    return saved;
                }
            }
            String uuid = UUID.randomUUID().toString();
            // commons-io creates the missing .boxgamenative directory before writing. A write
            // failure throws, and nothing is returned from that path.
            FileUtils.writeStringToFile(file, uuid, "UTF-8");
            return uuid;
        } catch (IOException e) {
            // Read and write errors are logged and swallowed, so callers must handle the "" result
            // themselves.
            LogUtil.LOGE(e);
            return "";
        }
    }

    /** The file's MD5, as 32 lowercase hex digits. */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        // NoSuchAlgorithmException and IOException both reach the caller unchanged.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buf = new byte[8192];
            // The stream is read in 8 KB chunks until read returns -1 at end of file. A
            // zero-length file hashes to the MD5 of no bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // Masks each signed byte to 0–255 so it gives exactly two digits. For example, -1
            // becomes "ff" and 10 becomes "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
