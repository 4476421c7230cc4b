/*
 * Stores one boolean per guide in its own preferences file. A key never written reads as true, so
 * a guide shows until its setter is given false, and setting it to true brings the guide back.
 */
package com.duowan.mconline.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

/**
 * Which first-visit guides of the online-server screen are still to show: each shows until the
 * user closes it once.
 */
public class GuideConfig {
    private static final String PREFS_NAME = "guide_config";
    /**
     * Renaming a key string brings that guide back for every user, since the stored value is no
     * longer read.
     */
    private static final String CONNECT_GUIDE = "show_connect_guide";
    private static final String LIST_GUIDE = "show_list_guide";

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShowConnectGuide() {
        return prefs().getBoolean(CONNECT_GUIDE, true);
    }

    public static void setShowConnectGuide(boolean show) {
        prefs().edit().putBoolean(CONNECT_GUIDE, show).apply();
    }

    public static boolean shouldShowListGuide() {
        return prefs().getBoolean(LIST_GUIDE, true);
    }

    public static void setShowListGuide(boolean show) {
        prefs().edit().putBoolean(LIST_GUIDE, show).apply();
    }
}
