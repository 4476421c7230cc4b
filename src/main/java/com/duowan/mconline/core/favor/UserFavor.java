/*
 * Reads and writes the player's in-game name through LaunchHelper, so the app and the game share
 * one stored value.
 */
package com.duowan.mconline.core.favor;

import com.duowan.zaltalix.core.probe.LaunchHelper;

/**
 * The player's in-game name, kept where the game keeps it: the mp_username entry of the game's
 * options file.
 */
public class UserFavor {

    /**
     * "" when the game has not written its options file yet or holds no name.
     */
    public static String getGameName() {
        String name = LaunchHelper.getMpUsername();
        // A null from LaunchHelper becomes "", so callers never get null.
        return name == null ? "" : name;
    }

    public static void setGameName(String name) {
        LaunchHelper.setUsername(name);
    }
}
