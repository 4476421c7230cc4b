/*
 * Turns each once-per-second tick from ProcessMonitor.start into a ProcessMonitor.onTick call; one
 * shared instance serves every subscription.
 */
package com.duowan.zaltalix.core.probe;

import rx.functions.Action1;

final class ProcessCheckAction implements Action1 {
    private static final ProcessCheckAction instance = new ProcessCheckAction();

    private ProcessCheckAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object value) {
        ProcessMonitor.onTick((Long) value);
    }
}
