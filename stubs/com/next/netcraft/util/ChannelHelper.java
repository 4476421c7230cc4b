/*
 * Stand-in for the Netcraft game's channel helper (com.next.netcraft.util.ChannelHelper), a part
 * of the game's library that is not in this checkout. The channel is the app's UMENG_CHANNEL
 * meta-data; the market to update from is the store that installed the app, when one did.
 */
package com.next.netcraft.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelHelper {
    private static ChannelHelper instance;
    private final Context context;

    private ChannelHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChannelHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelHelper(context);
        }
        return instance;
    }

    /** null when the app names no channel. */
    public String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Package of the market app to open for an update; "" when the app was not installed by one. */
    public String getMarketPage(String channel) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
