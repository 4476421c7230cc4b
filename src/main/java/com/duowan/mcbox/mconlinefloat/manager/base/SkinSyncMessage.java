/*
 * Pairs a client id with a skin id, both package-private and set by the constructor, with names
 * kept by ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SkinSyncMessage {
    String clientId;
    String skinId;
    SkinSyncMessage(String clientId, String skinId) {
        this.clientId = clientId;
        this.skinId = skinId;
    }
}
