/*
 * Computes a file's MD5 checksum by streaming its bytes through a MessageDigest in 8 KB chunks and
 * writing the digest as hex; a read error or a missing algorithm prints the stack trace and gives
 * null.
 */
package com.duowan.mcbox.mconline.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of downloaded files.
 */
public class FileHashUtil {

    /**
     * The MD5 of the file's content as lower-case hex, or null when the file cannot be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the file, and update takes just the bytes read,
            // because the last chunk usually fills only part of the buffer.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask turns the signed byte into 0 to 255, so -1 prints as "ff" and 10 as
                // "0a"; the 16 bytes of the digest give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when the FileInputStream constructor throws; a failed close is only
            // printed and leaves the returned value as it was.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
