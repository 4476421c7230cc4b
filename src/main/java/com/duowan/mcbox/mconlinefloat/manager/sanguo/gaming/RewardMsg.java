/*
 * Pairs a client id with an isStart flag in one message; both are fixed by the constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class RewardMsg {
    String clientId;
    boolean isStart;

    public RewardMsg(String clientId, boolean isStart) {
        this.clientId = clientId;
        this.isStart = isStart;
    }
}
