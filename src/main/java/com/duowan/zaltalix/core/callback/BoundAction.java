package com.duowan.zaltalix.core.callback;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Binds a callback and subscriber so a timeout emission reaches UdpRequest.onTimeout.
 */
final class BoundAction implements d.c.b_2 {

    private final UdpConnection.ConnectionCallback callback;

    private final d.j.b_2 subscriber;

    private BoundAction(UdpConnection.ConnectionCallback callback, d.j.b_2 subscriber) {
        this.callback = callback;
        this.subscriber = subscriber;
    }

    public static d.c.b_2 create(UdpConnection.ConnectionCallback callback, d.j.b_2 subscriber) {
        return new BoundAction(callback, subscriber);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Only Long emissions are accepted; other types fail the cast.
        UdpRequest.onTimeout(this.callback, this.subscriber, (Long) obj);
    }
}
