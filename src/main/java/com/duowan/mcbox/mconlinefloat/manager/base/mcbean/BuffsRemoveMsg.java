/*
 * Pairs a client id with a list of effect name strings, storing the caller's list reference
 * without copying.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BuffsRemoveMsg {
    public String clientId;
    public List<String> effectNames;
    public BuffsRemoveMsg(String clientId, List<String> effectNames) {
        this.clientId = clientId;
        this.effectNames = effectNames;
    }
}
