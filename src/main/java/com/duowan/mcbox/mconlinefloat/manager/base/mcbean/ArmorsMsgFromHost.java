/*
 * Wraps one ArmorsMsg, storing the given reference unchanged, with names kept by ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcbean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ArmorsMsgFromHost {
    public ArmorsMsg armorsMsg;
    public ArmorsMsgFromHost(ArmorsMsg armorsMsg) {
        this.armorsMsg = armorsMsg;
    }
}
