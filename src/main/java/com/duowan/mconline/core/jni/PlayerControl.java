/*
 * Forwards match state, respawns and kicks from the overlay to the game core through McGameAgent.
 */
package com.duowan.mconline.core.jni;

import com.duowan.zaltalix.core.McGameAgent;

/**
 * Control of the players in the game world.
 */
public class PlayerControl {

    /** A mini-game's match is on (players fight) or over. */
    public static void setGameRunning(boolean running) {
        McGameAgent.getInstance().callNative("setGameRunning", running);
    }

    /** The local player, dead, comes back into the world. */
    public static void respawn() {
        McGameAgent.getInstance().callNative("respawn");
    }

    /** Puts the player out of the world; keeping him out (blockIp) is the lobby server's part. */
    public static void kickPlayer(int playerId, boolean blockIp) {
        // Only the player id reaches McGameAgent here.
        McGameAgent.getInstance().kickPlayer(playerId);
    }
}
