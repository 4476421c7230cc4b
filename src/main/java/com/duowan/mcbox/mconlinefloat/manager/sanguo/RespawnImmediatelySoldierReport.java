/*
 * Package-private message pairing a client id with a soldier name, both stored exactly as passed
 * to the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class RespawnImmediatelySoldierReport
{
    String clientId;
    String soldierName;

    public RespawnImmediatelySoldierReport(String clientId, String soldierName) {
        this.clientId = clientId;
        this.soldierName = soldierName;
    }
}
