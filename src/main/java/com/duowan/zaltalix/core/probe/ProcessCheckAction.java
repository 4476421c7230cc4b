package com.duowan.zaltalix.core.probe;

import d.c.b_2;

final class ProcessCheckAction implements b_2 {
    private static final ProcessCheckAction instance = new ProcessCheckAction();

    private ProcessCheckAction() {
    }

    public static b_2 getInstance() {
        return instance;
    }

    @Override
    public void call(Object value) {
        // Each tick value is cast to Long and passed to the monitor.
        ProcessMonitor.onTick((Long) value);
    }
}
