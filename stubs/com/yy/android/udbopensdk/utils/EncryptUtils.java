/*
 * Stand-in for com.yy.android.udbopensdk.utils.EncryptUtils of the YY UDB open SDK (no registry
 * serves it), written from AccountFactory and CommonUtils: encrypt(seed, text) turns a value into
 * text for the account tables and for TransferAccount, decrypt(seed, text) gives it back. The same
 * input always gives the same output, because AccountFactory looks rows up by encrypted name/uid.
 * Here: AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(seed), upper-case hex text.
 */
package com.yy.android.udbopensdk.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    public static String encrypt(String seed, String src) {
        if (src == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(seed));
            return CommonUtils.bytes2HexString(cipher.doFinal(src.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "" for null, empty or undecodable text (what AccountData holds for an unset value).
     */
    public static String decrypt(String seed, String encrypted) {
        if (encrypted == null || encrypted.length() == 0 || encrypted.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] data = new byte[encrypted.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(seed));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
