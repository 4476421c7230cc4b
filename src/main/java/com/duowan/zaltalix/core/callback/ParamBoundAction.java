/*
 * Binds a host, port, attempt count, start time, timeout, subscription and connection callback
 * into an RxJava Action1, so each emitted tick value reaches UdpRequest.onIntervalTick with the
 * same captured settings.
 */
package com.duowan.zaltalix.core.callback;


final class ParamBoundAction implements rx.functions.Action1 {

    private final String host;

    private final int port;

    private final int attempts;

    /**
     * Fixed at creation, so every tick sees the same start time and attempt count.
     */
    private final long startTime;

    private final rx.subscriptions.CompositeSubscription subscriber;

    private final long timeout;

    private final ConnectionHelper.ConnectionCallback callback;

    private ParamBoundAction(String host, int port, int attempts, long startTime, rx.subscriptions.CompositeSubscription subscriber, long timeout, ConnectionHelper.ConnectionCallback callback) {
        this.host = host;
        this.port = port;
        this.attempts = attempts;
        this.startTime = startTime;
        this.subscriber = subscriber;
        this.timeout = timeout;
        this.callback = callback;
    }

    public static rx.functions.Action1 create(String host, int port, int attempts, long startTime, rx.subscriptions.CompositeSubscription subscriber, long timeout, ConnectionHelper.ConnectionCallback callback) {
        return new ParamBoundAction(host, port, attempts, startTime, subscriber, timeout, callback);
    }

    @Override
    public void call(Object obj) {
        // Argument order must match the parameters of onIntervalTick exactly; the tick value comes
        // last and must be a Long, or the cast fails.
        UdpRequest.onIntervalTick(this.host, this.port, this.attempts, this.startTime, this.subscriber, this.timeout, this.callback, (Long) obj);
    }
}
