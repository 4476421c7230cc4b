package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.bean.MarketInfo;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;

import java.util.ArrayList;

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

    /** An avatar may be changed once in this many days. */
    public static final int AVATAR_CHANGE_DAYS = 7;

    /**
     * Whole days, rounded up, until the avatar may be changed again after a change at
     * lastUpdateFaceTime (ms); 0 once it may.
     */
    public static long getRemainingDays(long lastUpdateFaceTime) {
        long left = lastUpdateFaceTime + TimeUnit.DAYS.toMillis(AVATAR_CHANGE_DAYS) - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1);
    }

    /**
     * The app stores on the device: every app that opens a market://details link, in the order
     * the system lists them.
     */
    public static ArrayList<MarketInfo> getMarkets(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ArrayList<MarketInfo> markets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(market, 0)) {
            markets.add(new MarketInfo(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm))));
        }
        return markets;
    }

    /**
     * Whether the online-server page is open: the online parameter server_online_switch, open
     * unless it is set to 0.
     */
    public static boolean canShowServerOnline() {
        return !"0".equals(OnlineConfig.getInstance().getParam("server_online_switch"));
    }
}
