/*
 * Always returns the same constant value, whatever the state.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

/**
 * The app a match's result picture goes to: none set, so the player picks one.
 */
class ShareTargetProvider {

    static String getTarget() {
        return "";
    }
}
