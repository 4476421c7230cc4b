package com.duowan.mconline.core.p2p;

/**
 * Timer callback that runs the periodic timeout check; the value is the tick count as a Long.
 */
final class TimeoutCheckAction implements d.c.b_2 {
    private final P2pManager manager;

    private TimeoutCheckAction(P2pManager manager) {
        this.manager = manager;
    }

    public static d.c.b_2 create(P2pManager manager) {
        return new TimeoutCheckAction(manager);
    }

    @Override
    public void call(Object o) {
        manager.checkTimeouts((Long) o);
    }
}
