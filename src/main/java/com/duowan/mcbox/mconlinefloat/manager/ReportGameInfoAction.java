/*
 * A stateless, single-instance RxJava action that unboxes the Boolean from the contains check in
 * updatePlayerIds and passes it to PlayerListManager.reportGameInfoIfNeeded.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import rx.functions.Action1;

final class ReportGameInfoAction implements Action1 {
    private static final ReportGameInfoAction INSTANCE = new ReportGameInfoAction();

    private ReportGameInfoAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object value) {
        Boolean isSuccess = (Boolean)value;
        PlayerListManager.reportGameInfoIfNeeded(isSuccess);
    }
}
