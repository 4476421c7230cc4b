package com.duowan.mcbox.mconlinefloat.manager;

import d.c.b_2;

/**
 * Receives the Boolean result of the report chain; any other value type fails at the cast.
 */
final class ReportGameInfoAction implements b_2 {
    private static final ReportGameInfoAction INSTANCE = new ReportGameInfoAction();

    private ReportGameInfoAction() {
    }

    public static b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object value) {
        Boolean isSuccess = (Boolean)value;
        PlayerListManager.reportGameInfoIfNeeded(isSuccess);
    }
}
