package com.duowan.mconline.core.p2p;

/**
 * Stateless shared callback; each value it gets is a user id to remove from the game.
 */
final class DisconnectAction implements d.c.b_2 {
    private DisconnectAction() { }
    private static final DisconnectAction INSTANCE = new DisconnectAction();
    public static d.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        P2pManager.disconnect((Integer) o);
    }
}
