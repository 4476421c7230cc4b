/*
 * Task posted by ConnectionHelper.connect when the TCP request gets a reply; running it passes the
 * result code and round-trip delay to the caller's callback and then unsubscribes the shared
 * ConnectSubscriber.
 */
package com.duowan.zaltalix.core.callback;


final class NotifyTaskDelayed implements Runnable {
    private final ConnectionHelper.ConnectionCallback target;
    private final int what;
    private final long delay;
    private final ConnectManager.ConnectSubscriber notifier;

    private NotifyTaskDelayed(final ConnectionHelper.ConnectionCallback target, final int what, final long delay, final ConnectManager.ConnectSubscriber notifier) {
        this.target = target;
        this.what = what;
        this.delay = delay;
        this.notifier = notifier;
    }

    public static Runnable create(final ConnectionHelper.ConnectionCallback target, final int what, final long delay, final ConnectManager.ConnectSubscriber notifier) {
        return new NotifyTaskDelayed(target, what, delay, notifier);
    }

    @Override
    public void run() {
        // delay is the milliseconds measured by TcpRequest.onResponse from the first send.
        target.onResultWithDelay(what, delay);
        notifier.unsubscribe();
    }
}
