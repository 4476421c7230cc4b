/*
 * Ties a list of BuffMsg entries to one client id, keeping the caller's list reference as given.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BuffsMsg {
    public String clientId;
    public List<BuffMsg> buffMsgs;

    public BuffsMsg(String clientId, List<BuffMsg> buffMsgs) {
        this.clientId = clientId;
        this.buffMsgs = buffMsgs;
    }
}
