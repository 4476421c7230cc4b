/*
 * Carries one client id string set by the constructor; ProGuard keeps the class and field names.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PeerResetSkinMsg {
    String clientId;

    PeerResetSkinMsg(String clientId) {
        this.clientId = clientId;
    }
}
