/*
 * Lazily builds one fixed string: it Base64-decodes an embedded constant, XORs each char with a
 * fixed mask and caches the result.
 */
package com.duowan.zaltalix.core.probe;

import android.util.Base64;

public class StringDecoder {
    private static String cache = null;

    public static String getValue() {
        // If decoding throws, cache stays null and the next call tries again.
        if (cache == null) {
            try {
                String value = "wovCisOZwrTDlsKuwofCrMKZwqfCmsOQwoXCiMKTw5Y=";
                // Without an explicit charset, the bytes are decoded with the platform default.
                String rv = new String(Base64.decode(value, 0));
                cache = xor(rv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    private static String xor(String v) {
        char charArray[] = v.toCharArray();
        for (int i = 0; i < charArray.length; i++)
            charArray[i] ^= 0xe0;
        return new String(charArray);
    }
}
