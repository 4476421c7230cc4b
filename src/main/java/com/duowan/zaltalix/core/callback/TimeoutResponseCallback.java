/*
 * Action1 for the TCP request's timeout timer, which is observed on the Android main thread; when
 * it fires it makes TcpRequest.onTimeoutNotify report onResult(1) and unsubscribe the whole
 * request.
 */
package com.duowan.zaltalix.core.callback;


final class TimeoutResponseCallback implements rx.functions.Action1 {
    private final ConnectionHelper.ConnectionCallback target;
    private final rx.subscriptions.CompositeSubscription request;

    private TimeoutResponseCallback(final ConnectionHelper.ConnectionCallback target, final rx.subscriptions.CompositeSubscription request) {
        this.target = target;
        this.request = request;
    }

    public static rx.functions.Action1 create(final ConnectionHelper.ConnectionCallback target, final rx.subscriptions.CompositeSubscription request) {
        return new TimeoutResponseCallback(target, request);
    }

    @Override
    public void call(final Object x) {
        // The cast expects the Long emitted by the timer.
        TcpRequest.onTimeoutNotify(target, request, (Long) x);
    }
}
