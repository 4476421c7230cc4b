/*
 * Holds one process-wide flag in a static field; reset clears it.
 */
package com.duowan.mconline.core.game;

/**
 * Whether the game's last run ended in a crash that the player has not been told about yet.
 * GameCrashedDialogActivity clears it once it has shown its warning.
 */
public class GameCrashState {

    /**
     * volatile, so a reset made on one thread is seen at once by readers on other threads.
     */
    private static volatile boolean crashed;

    public static void reset() {
        crashed = false;
    }
}
