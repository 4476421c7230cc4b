/*
 * Reads and sets the local player's mode and perspective through callNative, which answers with an
 * array of strings.
 */
package com.duowan.mconline.core.jni;

import com.duowan.zaltalix.core.McGameAgent;

/**
 * The local player in the game: the world's game mode and the camera perspective
 * (0 first person, 1 behind, 2 in front).
 */
public class NativePositionHelper {

    public static boolean isCreativeMode() {
        // Any first answer other than "1" counts as not creative.
        return "1".equals(McGameAgent.getInstance().callNative("getGameMode")[0]);
    }

    public static int getPerspective() {
        // A missing or non-numeric first element throws.
        return Integer.parseInt(McGameAgent.getInstance().callNative("getPerspective")[0]);
    }

    public static void setPerspective(int perspective) {
        McGameAgent.getInstance().callNative("setPerspective", perspective);
    }
}
