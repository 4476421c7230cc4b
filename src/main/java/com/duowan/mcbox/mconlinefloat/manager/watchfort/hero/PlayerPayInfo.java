/*
 * Pairs a player's clientId with a boolean paid flag, both stored by the constructor as given.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerPayInfo {
    public String clientId;
    public boolean isPay;

    public PlayerPayInfo(String clientId, boolean isPay) {
        this.clientId = clientId;
        this.isPay = isPay;
    }
}
