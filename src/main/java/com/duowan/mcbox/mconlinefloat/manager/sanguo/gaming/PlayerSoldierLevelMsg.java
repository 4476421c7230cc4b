/*
 * Message naming a client and a soldier with an upgrade flag; the two-argument constructor leaves
 * upgrade at its default false.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerSoldierLevelMsg {
    String clientId;
    String solider;
    boolean upgrade;

    public PlayerSoldierLevelMsg(String clientId, String solider, boolean upgrade) {
        this.clientId = clientId;
        this.solider = solider;
        this.upgrade = upgrade;
    }

    public PlayerSoldierLevelMsg(String clientId, String solider) {
        this.clientId = clientId;
        this.solider = solider;
    }

}
