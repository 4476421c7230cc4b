package com.duowan.mconline.core.p2p;

/**
 * Stateless shared callback; each value it gets is a user id to send a handshake to.
 */
final class ConnectAction implements d.c.b_2 {
    private ConnectAction() { }
    private static final ConnectAction INSTANCE = new ConnectAction();
    public static d.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        P2pManager.connect((Integer) o);
    }
}
