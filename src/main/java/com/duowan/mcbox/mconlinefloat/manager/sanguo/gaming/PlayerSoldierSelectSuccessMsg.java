/*
 * Bundles a client id, soldier name and level into one message object whose public fields and
 * names are kept through ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerSoldierSelectSuccessMsg {
    public String clientId;
    public String soldierName;
    public int level;

    public PlayerSoldierSelectSuccessMsg(String clientId, String soldierName, int level) {
        this.clientId = clientId;
        this.soldierName = soldierName;
        this.level = level;
    }

}
