package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

/**
 * The app a match's result picture goes to: none set, so the player picks one.
 */
class ShareTargetProvider {

    private static String target = "";

    static String getTarget() {
        return target;
    }

    static void setTarget(String packageName) {
        target = packageName == null ? "" : packageName;
    }
}
