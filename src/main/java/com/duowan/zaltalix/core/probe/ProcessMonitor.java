package com.duowan.zaltalix.core.probe;

import android.app.ActivityManager;
import android.text.TextUtils;

import com.duowan.zaltalix.util.AppContext;

import d.b_2;
import d.i_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProcessMonitor {
    private static i_2 subscription = null;
    private static ProcessState lastState = null;
    private static long lastRunningTime = 0;
    private static long lastStoppedTime = 0;

    /**
     * A new one-second poll starts only when no live subscription exists.
     */
    public static void start() {
        if (SubscriptionUtil.isDone(subscription)) {
            subscription = b_2.a(1L, TimeUnit.SECONDS).f()
                    .a(ProcessCheckAction.getInstance(), ErrorPrintAction.getInstance());
        }
    }

    public static boolean isProcessRunning(String processName) {
        ActivityManager activityManager = AppContext.getActivityManager();
        b_2<ActivityManager.RunningAppProcessInfo> app = b_2.a(activityManager.getRunningAppProcesses());
        // True when at least one running process has exactly this name.
        return !((List) app.b(ProcessNameFilter.create(processName)).i().h().a()).isEmpty();
    }

    static Boolean isProcessNameMatch(String processName, ActivityManager.RunningAppProcessInfo info) {
        return TextUtils.equals(processName, info.processName);
    }

    public static void stop() {
        SubscriptionUtil.cancelSubscription(subscription);
        // Clearing the last state makes the next check post an event again.
        lastState = null;
    }

    static void onTick(Long tick) {
        checkState();
    }

    /**
     * Posts an event only on a change, recording when running or stopped began.
     */
    public static void checkState() {
        ProcessState state = new ProcessState(isMinecraftRunning());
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
            if (o == null || getClass() != o.getClass()) return false;
            ProcessState other = (ProcessState) o;
            // Equality depends only on the running flag.
            return new org.a.a.b.a.a_2()
                    .a(this.running, other.running)
                    .a();
        }

        @Override
        public int hashCode() {
            // Hash uses only running, consistent with equals.
            return new org.a.a.b.a.b_2(17, 37)
                    .a(running)
                    .a();
        }
    }
}
