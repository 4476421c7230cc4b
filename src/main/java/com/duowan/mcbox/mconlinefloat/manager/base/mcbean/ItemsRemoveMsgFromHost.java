package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Wraps an ItemsRemoveMsg so the host's copy can be told apart from a client's own.
 */
@Keep
@KeepClassMembers
public class ItemsRemoveMsgFromHost {
    public ItemsRemoveMsg itemsRemoveMsg;

    public ItemsRemoveMsgFromHost(ItemsRemoveMsg itemsRemoveMsg) {
        this.itemsRemoveMsg = itemsRemoveMsg;
    }
}
