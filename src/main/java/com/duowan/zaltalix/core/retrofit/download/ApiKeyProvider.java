/*
 * Lazily builds a key string from an embedded Base64 constant and caches it in a static field.
 * getKey decodes the constant and runs the private XOR helper on the result.
 */
package com.duowan.zaltalix.core.retrofit.download;

import android.util.Base64;

public class ApiKeyProvider {

    private static String key = null;

    public static String getKey() {
        // If decoding throws, key stays null, so this call returns null and the next call tries
        // again.
        if (key == null) {
            try {
                // base64解码后，每个字符再跟0xE0异或，得到key
                String base64KeyString = "wovCisOZwrTDlsKuwofCrMKZwqfCmsOQwoXCiMKTw5Y=";
                byte[] tem = Base64.decode(base64KeyString, Base64.DEFAULT);
                key = new String(tem);
                key = xorChars(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return key;
    }

    /**
     * Applies the same mask to every char, so running it twice gives back the input; an empty
     * string gives an empty string.
     */
    private static String xorChars(String content) {
        String result = "";
        char[] tem = content.toCharArray();
        for (int i = 0; i < tem.length; i++) {
            tem[i] = (char) (tem[i] ^ 0xE0);
        }
        result = new String(tem);
        return result;
    }
}
