/*
 * Measures echo throughput by sending a fixed 1024-character payload through NetLogicApi and
 * counting answers and errors. startPingCount resets the counters, starts a timeout timer whose
 * subscription doubles as the cancel flag, and fires a first batch of up to 100 echoes; each
 * answer or error then tries to send one more until count are sent. Progress is reported every
 * fourth response, and the final result when all count responses arrive or the timer fires, after
 * which the subscription is cancelled and later responses are ignored.
 */
package com.duowan.zaltalix.core.probe;

import com.duowan.mcbox.serverapi.NetLogicApi;

import rx.Subscription;

import java.util.concurrent.TimeUnit;

public class PingTester {
    private final static String payload = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(1024);
    private int received = 0;
    private int errors = 0;
    private int sent = 0;
    private volatile boolean ready = true;
    private Subscription subscription;

    public interface PingListener {
        void onSpeed(int speed);
        void onProgress(int speed, int errors, int total);
    }

    private void reset() {
        sent = 0;
        ready = true;
        received = 0;
        errors = 0;
    }

    private void sendBatch(int totalCount, int batchSize, NetLogicApi.EchoTimeCallback callback) {
        // Only one caller sends at a time; a call made while ready is false returns without
        // sending.
        synchronized (this) {
            if (!ready || isUnsubscribed()) {
                com.a.a.b_2.a("=====> unSubscribed");
                return;
            }
            ready = false;
        }
        for (int i = 0; i < batchSize; i++) {
            if (sent >= totalCount) {
                ready = true;
                return;
            }
            sent++;
            NetLogicApi.measureEchoTime(payload, callback);
        }
        ready = true;
    }

    final void onTimeout(long startTime, PingListener listener, Long value) {
        com.a.a.b_2.a("====> timeout");
        reportFinal(startTime, listener);
    }

    private void reportCurrent(long startTime, PingListener listener) {
        if (!isUnsubscribed()) {
            long interval = System.currentTimeMillis() - startTime;
            // Answers per second: e.g. 50 answers in 2000 ms give 25.
            listener.onSpeed((int)(received * 1000.0f / interval));
        }
    }

    private boolean isUnsubscribed() {
        return SubscriptionUtil.isDone(subscription);
    }

    private void reportFinal(long startTime, PingListener listener) {
        if (!isUnsubscribed()) {
            long responseTimeCost = System.currentTimeMillis() - startTime;
            listener.onProgress(
                    (int) (received * 1000.0f / responseTimeCost),
                    errors,
                    received + errors);
            com.a.a.b_2.a("====> end: %d", (int) (received * 1000.0f / responseTimeCost));
            SubscriptionUtil.cancelSubscription(subscription);
        }
    }


    public Subscription startPingCount(final int count, long timeout, final PingListener listener) {
        reset();
        final long startTime = System.currentTimeMillis();
        NetLogicApi.EchoTimeCallback callback = new NetLogicApi.EchoTimeCallback() {
            private void onResponse() {
                if (isUnsubscribed()) {
                    return;
                }
                int round = received + errors;
                // round counts answers plus errors including this one; interim reports fire at
                // rounds 3, 7, 11 and so on.
                if (round < count && round % 4 == 3) {
                    reportCurrent(startTime, listener);
                } else if (round == count) {
                    reportFinal(startTime, listener);
                }
                // With count at most 100 the first batch already sent everything and this sends
                // nothing; above 100 it keeps the number in flight topped up.
                sendBatch(count, 1, this);
            }

            @Override
            public void onEchoTime(long time) {
                synchronized (PingTester.this) {
                    received++;
                }
                onResponse();
            }

            @Override
            public void onError(String errorMsg) {
                synchronized (PingTester.this) {
                    errors++;
                }
                onResponse();
            }
        };
        // Assigned before the first batch so isDone sees a live subscription; the timer fires once
        // after timeout seconds.
        subscription = rx.Observable.timer(timeout, TimeUnit.SECONDS).
                subscribe(PingTimeoutAction.create(this, startTime, listener));
        sendBatch(count, 100, callback);
        return subscription;
    }

    public Subscription startPing(long timeout, final PingListener listener) {
        return startPingCount(100, timeout, listener);
    }

}
