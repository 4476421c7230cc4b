/*
 * RxJava predicate for ProcessMonitor.isProcessRunning that keeps only RunningAppProcessInfo
 * entries whose processName exactly equals the name given to create.
 */
package com.duowan.zaltalix.core.probe;

import android.app.ActivityManager;

import rx.functions.Func1;

final class ProcessNameFilter implements Func1 {
    private final String processName;

    private ProcessNameFilter(String processName) {
        this.processName = processName;
    }

    public static Func1 create(String processName) {
        return new ProcessNameFilter(processName);
    }

    @Override
    public Object call(Object info) {
        return ProcessMonitor.isProcessNameMatch(processName, (ActivityManager.RunningAppProcessInfo) info);
    }
}
