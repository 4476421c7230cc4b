/*
 * Thin static senders over GameMessageCenter, one per channel constant. The receiving side must
 * use the same channel numbers.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mconline.core.jni.GameMessageCenter;

/**
 * The war of vocations' messages to the room's players: the game's state (channel 2) and a
 * player's vocation (channel 3), which their WarVGameInfoLayer listens to.
 */
class WarVMessenger {

    static final int STATE = 2;
    static final int ROLE = 3;

    static void sendState(String state) {
        GameMessageCenter.getInstance().send(STATE, state);
    }

    static void sendRoleName(String role) {
        GameMessageCenter.getInstance().send(ROLE, role);
    }
}
