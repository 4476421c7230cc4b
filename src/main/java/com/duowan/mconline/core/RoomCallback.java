/*
 * Forwards each game-destroyed notice to RoomGameController.onHostIdChanged with its int id
 * unchanged, and the room controller's constructor registers one instance.
 */
package com.duowan.mconline.core;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class RoomCallback implements NetLogicApi.GameDestroyedListener {

    private final RoomGameController room;

    private RoomCallback(RoomGameController room) {
        this.room = room;
    }

    public static NetLogicApi.GameDestroyedListener create(RoomGameController room) {
        return new RoomCallback(room);
    }

    @Override public void onGameDestroyed(int hostId) {
        room.onHostIdChanged(hostId);
    }
}
