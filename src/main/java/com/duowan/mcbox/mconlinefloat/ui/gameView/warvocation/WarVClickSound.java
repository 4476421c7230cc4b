/*
 * Plays the click effect through BgMusicManager. Every caller uses CLICK_EFFECT, so changing it
 * changes every button's sound.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;

/** The click sound of the game's buttons. */
class WarVClickSound {

    static final int CLICK_EFFECT = 1;

    static void play() {
        BgMusicManager.getInstance().playEffect(CLICK_EFFECT);
    }
}
