/*
 * Stores overlay choices in a private shared-preferences file, so they survive the overlay closing
 * and the app restarting.
 */
package com.duowan.mcbox.mconlinefloat.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.zaltalix.util.AppContext;

/**
 * Choices the player made in the overlay that outlast it: whether chat lines scroll over the game
 * (danmu), on until switched off.
 */
public class FloatUiState {

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences("float_ui_state", Context.MODE_PRIVATE);
    }

    public static boolean isDanmuOn() {
        // Defaults to true, so danmu stays on until setDanmuOn(false) has been saved.
        return prefs().getBoolean("danmu_on", true);
    }

    public static void setDanmuOn(boolean on) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs().edit().putBoolean("danmu_on", on).apply();
    }
}
