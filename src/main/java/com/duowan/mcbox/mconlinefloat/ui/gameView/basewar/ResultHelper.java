/*
 * Shows a toast that wraps the given message in the "not started" text.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mconline.core.util.ToastUtils;

/** Tells the player why the match did not start. */
public class ResultHelper {

    public static void show(Context context, String message) {
        ToastUtils.show(context.getString(R.string.base_war_not_started, message));
    }
}
