/*
 * Message pairing an integer type code with a client id, both set together by the package-private
 * constructor.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcmob;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class SpawnTameableAnimalMsg {
    int type;
    String clientId;

    SpawnTameableAnimalMsg(int type, String clientId) {
        this.type = type;
        this.clientId = clientId;
    }
}
