/*
 * Names the client id of a dead endless player; ELLevelMgr posts it once for each death until
 * respawn.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

/**
 * A player of an endless game died in the world (on the host, where the scores are kept).
 */
public class PlayerDeathEvent {
    public String clientId;

    public PlayerDeathEvent(String clientId) {
        this.clientId = clientId;
    }
}
