/*
 * Binds a connection callback and a CompositeSubscription into an RxJava Action1; each value it
 * receives is handed with both to UdpRequest.onTimeout.
 */
package com.duowan.zaltalix.core.callback;


final class BoundAction implements rx.functions.Action1 {

    private final ConnectionHelper.ConnectionCallback callback;

    private final rx.subscriptions.CompositeSubscription subscriber;

    private BoundAction(ConnectionHelper.ConnectionCallback callback, rx.subscriptions.CompositeSubscription subscriber) {
        this.callback = callback;
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(ConnectionHelper.ConnectionCallback callback, rx.subscriptions.CompositeSubscription subscriber) {
        return new BoundAction(callback, subscriber);
    }

    @Override
    public void call(Object obj) {
        // The emitted value must be a Long; any other type fails the cast before
        // UdpRequest.onTimeout is reached.
        UdpRequest.onTimeout(this.callback, this.subscriber, (Long) obj);
    }
}
