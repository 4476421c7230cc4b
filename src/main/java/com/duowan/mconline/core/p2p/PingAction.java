/*
 * Ping-loop callback bound to one manager and user id. It passes each tick, cast to Long, to
 * pingPeer, which decides when to cancel the loop.
 */
package com.duowan.mconline.core.p2p;

final class PingAction implements rx.functions.Action1<Object> {
    private final P2pManager manager;
    private final int userId;

    private PingAction(P2pManager manager, int userId) {
        this.manager = manager;
        this.userId = userId;
    }

    public static rx.functions.Action1<Object> create(P2pManager manager, int userId) {
        return new PingAction(manager, userId);
    }

    @Override
    public void call(Object o) {
        manager.pingPeer(userId, (Long) o);
    }
}
