/*
 * Stateless shared callback that casts each emitted value to Integer and passes it to
 * P2pManager.disconnect, as used by stop.
 */
package com.duowan.mconline.core.p2p;

final class DisconnectAction implements rx.functions.Action1<Object> {
    private DisconnectAction() { }
    private static final DisconnectAction INSTANCE = new DisconnectAction();
    public static rx.functions.Action1<Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        P2pManager.disconnect((Integer) o);
    }
}
