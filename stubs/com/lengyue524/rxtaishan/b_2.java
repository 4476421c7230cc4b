// Stand-in for RxTaishan's compression request (com.lengyue524.rxtaishan, shrunk name b_2), which
// no registry serves: a() starts one, a(source) names the bitmap, a(listener) the listener, b()
// compresses it to JPEG off the main thread and tells the listener on the main thread.
package com.lengyue524.rxtaishan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class b_2 {
    /** JPEG quality of the compressed picture. */
    private static final int QUALITY = 80;

    private com.lengyue524.taishan.a_2 source;
    private a_2 listener;

    public static b_2 a() {
        return new b_2();
    }

    public b_2 a(com.lengyue524.taishan.a_2 source) {
        this.source = source;
        return this;
    }

    public b_2 a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public void b() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (!source.getBitmap().compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IllegalStateException("the picture could not be compressed");
                }
                byte[] jpeg = out.toByteArray();
                main.post(() -> {
                    listener.a(jpeg);
                    listener.a();
                });
            } catch (RuntimeException e) {
                main.post(() -> listener.a(e));
            }
        }, "taishan-compress").start();
    }
}
