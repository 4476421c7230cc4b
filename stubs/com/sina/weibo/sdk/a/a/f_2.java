// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: a request to send a message (a:
// transaction, b: the message).
package com.sina.weibo.sdk.a.a;

import com.sina.weibo.sdk.a.h;

public class f_2 {
    public String a;
    public h b;
}
