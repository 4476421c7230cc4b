/*
 * Message carrying only a client id; the ProGuard annotations keep the class and its field from
 * being renamed.
 */
package com.duowan.mcbox.mconlinefloat.manager.base.mcmob;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class ClearWolfMsg {
    String clientId;

    ClearWolfMsg(String clientId) {
        this.clientId = clientId;
    }
}
