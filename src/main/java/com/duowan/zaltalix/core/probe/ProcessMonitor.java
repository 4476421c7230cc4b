/*
 * Checks once per second whether the game process is in the running-process list and posts a
 * ProcessState on the EventBus only when that answer changes. start subscribes only when
 * SubscriptionUtil reports no active subscription. stop cancels the subscription and clears the
 * last state, so the first check after a restart always posts. Interval ticks use RxJava's default
 * computation scheduler, so events are posted from that thread.
 */
package com.duowan.zaltalix.core.probe;

import android.app.ActivityManager;
import android.text.TextUtils;

import com.duowan.zaltalix.util.AppContext;

import rx.Observable;
import rx.Subscription;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProcessMonitor {
    private static Subscription subscription = null;
    private static ProcessState lastState = null;
    private static long lastRunningTime = 0;
    private static long lastStoppedTime = 0;

    public static void start() {
        if (SubscriptionUtil.isDone(subscription)) {
            // Errors go to ErrorPrintAction, which only prints them; an error ends the interval.
            subscription = Observable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop()
                    .subscribe(ProcessCheckAction.getInstance(), ErrorPrintAction.getInstance());
        }
    }

    public static boolean isProcessRunning(String processName) {
        ActivityManager activityManager = AppContext.getActivityManager();
        Observable<ActivityManager.RunningAppProcessInfo> app = Observable.from(activityManager.getRunningAppProcesses());
        // Blocks only while the finite process list is filtered; true when any entry's name
        // matches exactly.
        return !((List) app.filter(ProcessNameFilter.create(processName)).toList().toBlocking().single()).isEmpty();
    }

    static Boolean isProcessNameMatch(String processName, ActivityManager.RunningAppProcessInfo info) {
        return TextUtils.equals(processName, info.processName);
    }

    public static void stop() {
        SubscriptionUtil.cancelSubscription(subscription);
        lastState = null;
    }

    static void onTick(Long tick) {
        checkState();
    }

    public static void checkState() {
        ProcessState state = new ProcessState(isMinecraftRunning());
        // A null lastState never equals a new state, so the first check after start or stop always
        // posts.
        if (!state.equals(lastState)) {
            if (state.running) {
                lastRunningTime = System.currentTimeMillis();
            } else {
                lastStoppedTime = System.currentTimeMillis();
            }
            lastState = state;
            EventBusHelper.post(state);
        }
    }

    public static boolean isMinecraftRunning() {
        return isProcessRunning("com.duowan.mcbox.zaltalix.minecraftpe");
    }

    public static class ProcessState {
        public boolean running = false;

        public ProcessState(boolean running) {
            this.running = running;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // equals and hashCode both depend only on running, so they stay consistent.
            if (o == null || getClass() != o.getClass()) return false;
            ProcessState other = (ProcessState) o;
            return new org.apache.commons.lang3.builder.EqualsBuilder()
                    .append(this.running, other.running)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new org.apache.commons.lang3.builder.HashCodeBuilder(17, 37)
                    .append(running)
                    .toHashCode();
        }
    }
}
