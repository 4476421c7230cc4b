package com.duowan.zaltalix.core.probe;

import d.i_2;

public class SubscriptionUtil {
    public static void runOnScheduler(d.e_2 scheduler, Runnable runnable) {
        // Emits the runnable as a single item on the scheduler, and RunnableCaller runs it there.
        d.b_2.b(runnable).a(scheduler).a(RunnableCaller.getInstance());
    }

    public static void cancelSubscription(i_2 subscription) {
        if (subscription != null && !subscription.d()) {
            subscription.c();
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnScheduler(d.a.b.a_2.a(), runnable);
    }

    public static boolean isDone(i_2 subscription) {
        // Null counts as done, so callers treat "never started" the same as "finished".
        return subscription == null || subscription.d(); // unsubscribed
    }
}
