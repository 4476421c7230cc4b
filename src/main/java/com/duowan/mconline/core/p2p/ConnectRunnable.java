/*
 * Captures a manager and a user id so that startTransport can run later on another scheduler, as
 * scheduleStartTransport arranges.
 */
package com.duowan.mconline.core.p2p;

final class ConnectRunnable implements Runnable {
    private final P2pManager manager;
    private final int userId;

    private ConnectRunnable(P2pManager manager, int userId) {
        this.manager = manager;
        this.userId = userId;
    }

    public static Runnable create(P2pManager manager, int userId) {
        return new ConnectRunnable(manager, userId);
    }

    @Override
    public void run() {
        manager.startTransport(userId);
    }
}
