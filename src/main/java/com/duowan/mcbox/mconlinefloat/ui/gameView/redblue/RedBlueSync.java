/*
 * Hands a state string from GameState.buildMessage() unchanged to the room's message center on a
 * fixed channel.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import com.duowan.mconline.core.jni.GameMessageCenter;

/**
 * Sends the match's state (GameState.buildMessage) to the players, on the room's message
 * channel 1 that their GameInfoLayer listens to.
 */
class RedBlueSync {

    static final int CHANNEL = 1;

    static void send(String message) {
        GameMessageCenter.getInstance().send(CHANNEL, message);
    }
}
