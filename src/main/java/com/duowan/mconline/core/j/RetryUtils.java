/*
 * Retries a task on a timer until it reports success or its extra attempts run out.
 */
package com.duowan.mconline.core.j;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Runs a task again, intervalMs apart, while it reports failure, at most times more times.
 */
public class RetryUtils {

    public interface Task {
        /** true when done. */
        boolean execute();
    }

    public static void retry(Task task, long intervalMs, int times) {
        if (task.execute()) {
            return;
        }
        // Example: intervalMs 500 and times 3 run the task at most four times, at 0, 500, 1000 and
        // 1500 ms. The retries run on Schedulers.io(), and takeUntil stops at the first true.
        Observable.interval(intervalMs, TimeUnit.MILLISECONDS, Schedulers.io())
                .take(times)
                .takeUntil(tick -> task.execute())
                .subscribe(tick -> { }, Throwable::printStackTrace);
    }
}
