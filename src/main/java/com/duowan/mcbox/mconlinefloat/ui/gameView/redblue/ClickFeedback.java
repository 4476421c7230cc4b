/*
 * Plays the match's click sound through the shared background music manager.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;

/**
 * The click sound of the match's buttons.
 */
class ClickFeedback {

    /**
     * The effect id passed to playEffect on each click.
     */
    static final int CLICK_EFFECT = 1;

    static void perform() {
        BgMusicManager.getInstance().playEffect(CLICK_EFFECT);
    }
}
