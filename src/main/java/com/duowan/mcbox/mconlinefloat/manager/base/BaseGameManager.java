/*
 * Strips the local player's kit so a fresh game can start: the one shared instance's reset clears
 * items, armor and effects through PlayerJni and puts the default skin back.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import com.duowan.mconline.core.jni.PlayerJni;

/**
 * The local player's kit in a mini-game (items, armor, effects, skin), cleared when a game is
 * set up anew.
 */
public class BaseGameManager {

    private static final BaseGameManager INSTANCE = new BaseGameManager();

    public static BaseGameManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        PlayerJni.clearItems();
        PlayerJni.clearArmor();
        PlayerJni.clearEffects();
        PlayerJni.resetSkin();
    }
}
