package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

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
}
