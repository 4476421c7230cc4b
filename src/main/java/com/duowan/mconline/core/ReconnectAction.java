/*
 * Adapts each Rx interval tick to RoomGameController.sendHandShakeOnTick, casting the raw Object
 * to Long, so any non-Long emission would throw ClassCastException.
 */
package com.duowan.mconline.core;

import rx.functions.Action1;

final class ReconnectAction implements Action1 {

    private final RoomGameController room;

    private ReconnectAction(RoomGameController room) {
        this.room = room;
    }

    public static Action1 create(RoomGameController room) {
        return new ReconnectAction(room);
    }

    @Override public void call(Object aLong) {
        room.sendHandShakeOnTick((Long) aLong);
    }
}
