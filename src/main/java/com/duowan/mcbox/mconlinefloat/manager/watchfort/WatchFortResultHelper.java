/*
 * Reads the local player's team from GamingMgr and compares it with the struck core's block id, to
 * tell a defeat from a victory.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingMgr;

/** Whether a watch fort game's end is the local player's defeat: his own team's core broke. */
public class WatchFortResultHelper {

    /** blockId: the core broken (133 the stone team's, 152 the wither team's). */
    public static boolean isDefeat(int blockId) {
        int team = GamingMgr.getInstance().getTeam(GameContext.myUserId);
        // Before GamingMgr.start the team is 0, so neither case holds. Team 2 with block 133 is a
        // win.
        return team == 1 && blockId == 133 || team == 2 && blockId == 152;
    }
}
