package com.duowan.zaltalix.core.probe;

import rx.Subscription;

public class SubscriptionUtil {
    public static void runOnScheduler(rx.Scheduler scheduler, Runnable runnable) {
        // Emits the runnable as a single item on the scheduler, and RunnableCaller runs it there.
        rx.Observable.just(runnable).observeOn(scheduler).subscribe(RunnableCaller.getInstance());
    }

    public static void cancelSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnScheduler(rx.android.schedulers.AndroidSchedulers.mainThread(), runnable);
    }

    public static boolean isDone(Subscription subscription) {
        // Null counts as done, so callers treat "never started" the same as "finished".
        return subscription == null || subscription.isUnsubscribed(); // unsubscribed
    }
}
