/*
 * Static helpers over one private preferences file holding a single key. savePassword overwrites
 * that key and getPassword reads it back.
 */
package com.duowan.mcbox.mconline.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last room password in SharedPreferences: the one typed when creating a room, or ""
 * when the room being joined has none, so an old password is not carried over.
 */
public class PasswordStore {

    private static final String PREFS_NAME = "RoomPasswordConfig";

    private static final String KEY_PASSWORD = "RoomPassword";

    public static void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Putting null removes the key, so getPassword then returns "".
        editor.putString(KEY_PASSWORD, password);
        // commit blocks until the value is written, so it is stored before the caller moves on.
        editor.commit();
    }

    /**
     * The password last saved, or "" when none was.
     */
    public static String getPassword(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PASSWORD, "");
    }
}
