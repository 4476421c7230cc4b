// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: a web page object (a: link, c: id, d:
// title, e: description, g: default text).
package com.sina.weibo.sdk.a;

import android.graphics.Bitmap;

public class g_2 {
    public String a;
    public String c;
    public String d;
    public String e;
    public String g;
    public Bitmap thumb;

    public void a(Bitmap bitmap) {
        this.thumb = bitmap;
    }
}
