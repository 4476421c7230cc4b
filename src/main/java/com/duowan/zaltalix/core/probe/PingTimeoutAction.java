/*
 * Timer action binding a PingTester to its start time and listener, so that when the timeout timer
 * emits, the tester's onTimeout reports the final result.
 */
package com.duowan.zaltalix.core.probe;

final class PingTimeoutAction implements rx.functions.Action1 {
    private final PingTester target;
    private final long startTime;
    private final PingTester.PingListener listener;

    private PingTimeoutAction(
            PingTester target, long startTime, PingTester.PingListener listener) {
        this.target = target;
        this.startTime = startTime;
        this.listener = listener;
    }

    public static rx.functions.Action1 create(
            PingTester target, long startTime, PingTester.PingListener listener) {
        return new PingTimeoutAction(target, startTime, listener);
    }

    @Override
    public void call(Object o) {
        // The emitted item is the timer's Long tick.
        target.onTimeout(startTime, listener, (Long)o);
    }
}
