/*
 * Message holding a count and a client id, both set by the single constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SetMyWolfMsg {
    int count;
    String clientId;

    public SetMyWolfMsg(int count, String clientId) {
        this.count = count;
        this.clientId = clientId;
    }
}
