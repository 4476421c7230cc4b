package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Carries only the client id whose items are removed.
 */
@Keep
@KeepClassMembers
public class ItemsRemoveMsg {
    public String clientId;

    public ItemsRemoveMsg(String clientId) {
        this.clientId = clientId;
    }
}
