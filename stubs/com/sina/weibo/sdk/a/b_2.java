// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: an image object.
package com.sina.weibo.sdk.a;

import android.graphics.Bitmap;

public class b_2 {
    public Bitmap image;

    public void b(Bitmap bitmap) {
        this.image = bitmap;
    }
}
