package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * One client's item list; the list is stored by reference.
 */
@Keep
@KeepClassMembers
public class ItemsMsg {
    public String clientId;
    public List<ItemMsg> itemMsgs;

    public ItemsMsg(String clientId, List<ItemMsg> itemMsgs) {
        this.clientId = clientId;
        this.itemMsgs = itemMsgs;
    }
}
