/*
 * Pairs a client id with a TransportCoordinate in a package-private value object; ProGuard
 * annotations keep its field names.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TransportReply {
    String clientId;
    TransportCoordinate coordinate;

    TransportReply(String clientId, TransportCoordinate coordinate) {
        this.clientId = clientId;
        this.coordinate = coordinate;
    }
}
