/*
 * Carries a client id, soldier name and level; its fields match PlayerSoldierSelectSuccessMsg
 * exactly and it has no behaviour beyond the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerSoldierUpgradeSuccessMsg {
    public String clientId;
    public String soldierName;
    public int level;

    public PlayerSoldierUpgradeSuccessMsg(String clientId, String soldierName, int level) {
        this.clientId = clientId;
        this.soldierName = soldierName;
        this.level = level;
    }
}
