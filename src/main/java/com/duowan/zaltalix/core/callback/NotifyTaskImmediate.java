/*
 * Task posted by ConnectionHelper.connect when a TCP failure arrives with no UDP probe or after
 * the UDP probe has already failed; running it reports the code through onResult and then
 * unsubscribes the shared ConnectSubscriber.
 */
package com.duowan.zaltalix.core.callback;


final class NotifyTaskImmediate implements Runnable {
    private final ConnectionHelper.ConnectionCallback target;
    private final int what;
    private final ConnectManager.ConnectSubscriber notifier;

    private NotifyTaskImmediate(final ConnectionHelper.ConnectionCallback target, final int what, final ConnectManager.ConnectSubscriber notifier) {
        this.target = target;
        this.what = what;
        this.notifier = notifier;
    }

    public static Runnable create(final ConnectionHelper.ConnectionCallback target, final int what, final ConnectManager.ConnectSubscriber notifier) {
        return new NotifyTaskImmediate(target, what, notifier);
    }

    @Override
    public void run() {
        target.onResult(what);
        notifier.unsubscribe();
    }
}
