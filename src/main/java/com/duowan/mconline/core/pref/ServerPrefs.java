/*
 * Writes the last opened server to its own preferences file, one key per setter. Each setter
 * applies separately, so a reader between calls may see the new id with the old name until all
 * four have been called.
 */
package com.duowan.mconline.core.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

/**
 * The online server the user opened last: id, name and address.
 */
public class ServerPrefs {
    private static final String PREFS_NAME = "server_prefs";

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setServerId(int id) {
        prefs().edit().putInt("server_id", id).apply();
    }

    public static void setServerName(String name) {
        prefs().edit().putString("server_name", name).apply();
    }

    public static void setServerHost(String host) {
        prefs().edit().putString("server_host", host).apply();
    }

    public static void setServerPort(int port) {
        prefs().edit().putInt("server_port", port).apply();
    }
}
