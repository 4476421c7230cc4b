/*
 * Stateless shared callback that hands each emitted value, cast to Integer, to P2pManager.connect
 * as a user id. Emitting anything that is not an Integer fails the cast.
 */
package com.duowan.mconline.core.p2p;

final class ConnectAction implements rx.functions.Action1<Object> {
    private ConnectAction() { }
    private static final ConnectAction INSTANCE = new ConnectAction();
    public static rx.functions.Action1<Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        P2pManager.connect((Integer) o);
    }
}
