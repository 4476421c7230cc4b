/*
 * Ties a list of armor descriptions to one client id; the list reference is stored as passed, not
 * copied.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ArmorsMsg {
    public String clientId;
    public List<ArmorMsg> mArmorMsgs;

    public ArmorsMsg(String clientId, List<ArmorMsg> mArmorMsgs) {
        this.clientId = clientId;
        this.mArmorMsgs = mArmorMsgs;
    }
}
