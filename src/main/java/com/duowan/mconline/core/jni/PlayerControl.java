package com.duowan.mconline.core.jni;

import com.duowan.zaltalix.core.McGameAgent;

/**
 * Control of the players in the game world.
 */
public class PlayerControl {

    /** Puts the player out of the world; keeping him out (blockIp) is the lobby server's part. */
    public static void kickPlayer(int playerId, boolean blockIp) {
        McGameAgent.getInstance().kickPlayer(playerId);
    }
}
