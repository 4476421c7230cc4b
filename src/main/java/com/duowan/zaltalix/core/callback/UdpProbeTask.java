/*
 * Runnable that UdpRequest.probe schedules on the io scheduler so the first blocking UDP attempt
 * runs off the calling thread; it just forwards its stored values to UdpRequest.restartProbe.
 */
package com.duowan.zaltalix.core.callback;


final class UdpProbeTask implements Runnable {
    private final String host;
    private final int port;
    /**
     * Passed on as the server code written into the request datagram.
     */
    private final int extra;
    private final long timeoutMs;
    private final rx.subscriptions.CompositeSubscription subscriber;
    /**
     * Start of the whole probe, so any attempt's reported delay counts from it: with a start at 0,
     * a retry sent at 1000 ms and answered at 1100 ms reports 1100.
     */
    private final long startTime;
    private final ConnectionHelper.ConnectionCallback callback;

    private UdpProbeTask(final String host, final int port, final int extra, final long timeoutMs, final rx.subscriptions.CompositeSubscription subscriber, final long startTime, final ConnectionHelper.ConnectionCallback callback) {
        this.host = host;
        this.port = port;
        this.extra = extra;
        this.timeoutMs = timeoutMs;
        this.subscriber = subscriber;
        this.startTime = startTime;
        this.callback = callback;
    }

    public static Runnable create(final String host, final int port, final int extra, final long timeoutMs, final rx.subscriptions.CompositeSubscription subscriber, final long startTime, final ConnectionHelper.ConnectionCallback callback) {
        return new UdpProbeTask(host, port, extra, timeoutMs, subscriber, startTime, callback);
    }

    @Override
    public void run() {
        UdpRequest.restartProbe(host, port, extra, timeoutMs, subscriber, startTime, callback);
    }
}
