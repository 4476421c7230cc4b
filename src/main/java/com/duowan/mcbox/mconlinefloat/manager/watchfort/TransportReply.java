/*
 * Pairs a client id with a coordinate as the answer to a transport request; its fields and
 * constructor are package-private, so only this package builds it.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort;

import com.duowan.mcbox.mconlinefloat.manager.watchfort.base.WatchFortCoordinateInfo;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class TransportReply {

    String clientId;
    WatchFortCoordinateInfo.WatchFortCoordinate coordinate;

    TransportReply(String clientId, WatchFortCoordinateInfo.WatchFortCoordinate coordinate) {
        this.clientId = clientId;
        this.coordinate = coordinate;
    }
}
