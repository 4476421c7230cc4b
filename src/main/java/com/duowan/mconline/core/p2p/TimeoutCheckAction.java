/*
 * Callback for the 2-second timeout loop. It passes each tick, cast to Long, to the bound
 * manager's checkTimeouts.
 */
package com.duowan.mconline.core.p2p;

final class TimeoutCheckAction implements rx.functions.Action1<Object> {
    private final P2pManager manager;

    private TimeoutCheckAction(P2pManager manager) {
        this.manager = manager;
    }

    public static rx.functions.Action1<Object> create(P2pManager manager) {
        return new TimeoutCheckAction(manager);
    }

    @Override
    public void call(Object o) {
        manager.checkTimeouts((Long) o);
    }
}
