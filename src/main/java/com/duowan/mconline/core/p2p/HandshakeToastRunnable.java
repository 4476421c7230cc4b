/*
 * Shared Runnable that shows the handshake-timeout toast. checkTimeouts posts it to the main
 * thread in debug mode.
 */
package com.duowan.mconline.core.p2p;

final class HandshakeToastRunnable implements Runnable {
    private HandshakeToastRunnable() { }
    private static final HandshakeToastRunnable INSTANCE = new HandshakeToastRunnable();
    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        P2pManager.showHandshakeTimeoutToast();
    }
}
