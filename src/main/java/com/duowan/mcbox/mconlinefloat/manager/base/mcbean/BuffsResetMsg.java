/*
 * Pairs a client id with a BuffMsg list, holding the same fields as BuffsMsg under a separate
 * type.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BuffsResetMsg {
    public String clientId;
    public List<BuffMsg> buffMsgs;

    public BuffsResetMsg(String clientId, List<BuffMsg> buffMsgs) {
        this.clientId = clientId;
        this.buffMsgs = buffMsgs;
    }
}
