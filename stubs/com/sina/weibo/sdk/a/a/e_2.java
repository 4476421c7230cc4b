// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves, under the
// shrunk names its caller (xgamesdk ShareDialogActivity) uses. The caller never obtains a share API
// object (a.a.e_2), so only the message shapes are needed: the share API (a(): whether the app
// takes the API; a(Intent, handler): reads an answer; a(Activity, request): sends).
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

public interface e_2 {
    boolean a();

    boolean a(Intent intent, d_2.a_2 handler);

    boolean a(Activity activity, f_2 request);
}
