/*
 * Base64-decodes value, XORs each byte with the password's bytes while cycling through the key,
 * and reads the result as UTF-8; any exception returns null.
 */
package com.duowan.zaltalix.core.probe;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorDecoder {
    public static String decode(String value, String password) {
        String str = null;
        try {
            byte[] encodedBytes = Base64.decode(value.getBytes(), Base64.DEFAULT);
            byte[] outBytes = new byte[encodedBytes.length];
            byte[] keyBytes = password.getBytes();
            int k = 0;
            // The key is applied from the last byte backwards. With a 2-byte key, byte n-1 uses
            // key[0], n-2 uses key[1] and n-3 uses key[0] again.
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                outBytes[i] = (byte) (encodedBytes[i] ^ keyBytes[k++]);
                k = k == keyBytes.length ? 0 : k;
            }
            str = new String(outBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
