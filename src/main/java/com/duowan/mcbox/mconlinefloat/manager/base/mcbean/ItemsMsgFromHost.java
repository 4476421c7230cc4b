package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Wraps an ItemsMsg so the host's copy can be told apart from a client's own.
 */
@Keep
@KeepClassMembers
public class ItemsMsgFromHost {
    public ItemsMsg itemMsg;
    public ItemsMsgFromHost(ItemsMsg itemMsg) {
        this.itemMsg = itemMsg;
    }
}
