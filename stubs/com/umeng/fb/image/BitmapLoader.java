/*
 * Stand-in for com.umeng.fb.image.BitmapLoader of the Umeng feedback SDK (no registry serves it),
 * written from com.umeng.fb.image.ImageLoader, which calls it off the main thread: downloads a
 * picture and decodes it scaled down by a power of two until neither side exceeds max.
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapLoader {

    /**
     * Null when the download or the decoding fails.
     */
    static Bitmap loadBitmap(String url, int max) {
        byte[] data;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (max > 0 && (options.outWidth / sampleSize > max || options.outHeight / sampleSize > max)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
