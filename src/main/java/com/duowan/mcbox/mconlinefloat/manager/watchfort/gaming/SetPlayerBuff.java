/*
 * Carries only the clientId of a single player, set by the package-private constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SetPlayerBuff {
    String clientId;

    SetPlayerBuff(String clientId) {
        this.clientId = clientId;
    }
}
