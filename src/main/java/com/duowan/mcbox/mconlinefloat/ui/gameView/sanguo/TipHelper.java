/*
 * Shows a tip text as a short toast through ToastUtils, for any caller in the package.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.mconline.core.util.ToastUtils;

/** A short tip over the game (a toast). */
class TipHelper {

    static void show(Context context, String text) {
        ToastUtils.show(text);
    }
}
