// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: a message of a text (a) and a media
// object (c).
package com.sina.weibo.sdk.a;

public class h {
    public d_2 a;
    public g_2 c;
}
