package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;

/**
 * Opens screens for the pages that link to them. A member whose screen is not yet in the build
 * is added here by the piece of work that brings the screen in.
 */
public class IntentNavigator {

    public static void toLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens the app's screen of that class name, as a web page asks; a name the app has no screen
     * for opens nothing.
     */
    public static void openActivity(Context context, String activityName) {
        Intent intent = new Intent().setClassName(context, activityName);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** Opens a web page in the app's web screen. */
    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("rawUrl", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Whether the online-server page is open: the online parameter server_online_switch, open
     * unless it is set to 0.
     */
    public static boolean canShowServerOnline() {
        return !"0".equals(OnlineConfig.getInstance().getParam("server_online_switch"));
    }
}
