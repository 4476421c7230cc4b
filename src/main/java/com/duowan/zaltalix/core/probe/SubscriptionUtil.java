package com.duowan.zaltalix.core.probe;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class SubscriptionUtil {
    public static void runOnScheduler(rx.Scheduler scheduler, Runnable runnable) {
        // Emits the runnable as a single item on the scheduler, and RunnableCaller runs it there.
        rx.Observable.just(runnable).observeOn(scheduler).subscribe(RunnableCaller.getInstance());
    }

    /**
     * Like runOnScheduler, with onError called when the runnable throws.
     */
    public static void runOnScheduler(rx.Scheduler scheduler, Runnable runnable,
                                      rx.functions.Action1<Throwable> onError) {
        rx.Observable.just(runnable).observeOn(scheduler).subscribe(RunnableCaller.getInstance(), onError);
    }

    /**
     * Counts from {@code from} to {@code to}, both included, one step every {@code periodMs}
     * milliseconds, the first after one period; completes after {@code to}.
     */
    public static rx.Observable<Integer> interval(int from, int to, long periodMs) {
        return rx.Observable.interval(periodMs, TimeUnit.MILLISECONDS)
                .take(Math.max(0, to - from + 1))
                .map(tick -> from + tick.intValue());
    }

    /**
     * Ticks from {@code seconds} down to 0 on the main thread, one a second, the first at once,
     * then runs done.
     */
    public static Subscription countdown(int seconds, rx.functions.Action1<Long> tick, Runnable done) {
        return rx.Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(t -> seconds - t)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick, Throwable::printStackTrace, done::run);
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
