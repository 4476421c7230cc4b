/*
 * Carries the client id of a transport request and is package-private like TransportReply.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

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
