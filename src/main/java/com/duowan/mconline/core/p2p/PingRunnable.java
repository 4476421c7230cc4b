/*
 * Carries a user id so that startPing can send its first ping burst at once on the io scheduler,
 * without waiting for the first interval tick.
 */
package com.duowan.mconline.core.p2p;

final class PingRunnable implements Runnable {
    private final int userId;

    private PingRunnable(int userId) {
        this.userId = userId;
    }

    public static Runnable create(int userId) {
        return new PingRunnable(userId);
    }

    @Override
    public void run() {
        P2pManager.sendPingBurst(userId);
    }
}
