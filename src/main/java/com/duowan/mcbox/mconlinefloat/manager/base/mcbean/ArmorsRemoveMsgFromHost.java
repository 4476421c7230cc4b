/*
 * Wraps one ArmorsRemoveMsg by reference in a public field; ProGuard keeps the class and field
 * names.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ArmorsRemoveMsgFromHost {
    public ArmorsRemoveMsg armorsRemoveMsg;

    public ArmorsRemoveMsgFromHost(ArmorsRemoveMsg armorsRemoveMsg) {
        this.armorsRemoveMsg = armorsRemoveMsg;
    }
}
