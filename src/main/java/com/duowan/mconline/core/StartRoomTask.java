/*
 * Wraps RoomGameController.createRoom in a Runnable so start can hand it to stopThen, and holds
 * only the room reference.
 */
package com.duowan.mconline.core;

final class StartRoomTask implements Runnable {

    private final RoomGameController room;

    private StartRoomTask(RoomGameController room) {
        this.room = room;
    }

    public static Runnable create(RoomGameController room) {
        return new StartRoomTask(room);
    }

    @Override public void run() {
        room.createRoom();
    }
}
