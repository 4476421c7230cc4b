/*
 * Shared Runnable that shows the transport-start toast. startTransport posts it to the main thread
 * when debug is enabled.
 */
package com.duowan.mconline.core.p2p;

final class StartToastRunnable implements Runnable {
    private StartToastRunnable() { }
    private static final StartToastRunnable INSTANCE = new StartToastRunnable();
    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        P2pManager.showStartTransportToast();
    }
}
