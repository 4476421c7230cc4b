/*
 * Pairs a client id with a skin id in public fields set by the public constructor; ProGuard keeps
 * both names.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerJsonSkinMessage {
    public String clientId;
    public String skinId;
    public PlayerJsonSkinMessage(String clientId, String skinId) {
        this.clientId = clientId;
        this.skinId = skinId;
    }
}
