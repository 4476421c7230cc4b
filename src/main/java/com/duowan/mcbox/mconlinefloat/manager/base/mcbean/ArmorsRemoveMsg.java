/*
 * Carries only a client id in a public field; ProGuard keeps the class and field names.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ArmorsRemoveMsg {
    public String clientId;

    public ArmorsRemoveMsg(String clientId) {
        this.clientId = clientId;
    }
}
