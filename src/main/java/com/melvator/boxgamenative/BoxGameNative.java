package com.melvator.boxgamenative;

/**
 * Settings of the game-portal helper library.
 */
public class BoxGameNative {

    /**
     * Turns on LogUtil's debug lines.
     */
    public static boolean isDebug = false;
}
