/*
 * Pairs a client id with an avatar URL in a package-private value object whose members ProGuard
 * keeps.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerAvatarMsg {
    String clientId;
    String avatarUrl;

    public PlayerAvatarMsg(String clientId, String avatarUrl) {
        this.clientId = clientId;
        this.avatarUrl = avatarUrl;
    }
}
