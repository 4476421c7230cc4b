// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: a text object (g: the text).
package com.sina.weibo.sdk.a;

public class d_2 {
    public String g;
}
