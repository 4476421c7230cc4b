/*
 * Carries only a client id in a package-private object whose fields ProGuard keeps.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TransportRequest {
    String clientId;
    TransportRequest(String clientId) {
        this.clientId = clientId;
    }
}
