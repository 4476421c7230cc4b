// Stand-in for the picture source of the Taishan image compression library (com.lengyue524
// .taishan, its shrunk name a_2), which no registry serves: the bitmap to compress.
package com.lengyue524.taishan;

import android.graphics.Bitmap;

public class a_2 {
    final Bitmap bitmap;

    public a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
