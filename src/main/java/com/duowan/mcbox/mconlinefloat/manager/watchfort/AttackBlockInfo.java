/*
 * Describes one hit on a block: who hit it, the block id, and whether it is the start;
 * WatchFortGameStateMgr records a result only when start is false.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class AttackBlockInfo {

    public boolean start;
    public String clientId;
    public int blockId;

    public AttackBlockInfo(boolean start, String clientId, int blockId) {
        this.start = start;
        this.clientId = clientId;
        this.blockId = blockId;
    }
}
