/*
 * Wraps an applied-list result and its callback in a Runnable, so the hand-off to
 * AppliedListDispatcher.deliver can be queued and performed later.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;

final class AppliedListRunnable implements Runnable {

    private final NetLogicApi.AppliedListCallback listener;
    private final AppliedListInfo info;

    private AppliedListRunnable(NetLogicApi.AppliedListCallback listener, AppliedListInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public static Runnable create(NetLogicApi.AppliedListCallback listener, AppliedListInfo info) {
        return new AppliedListRunnable(listener, info);
    }

    @Override
    public void run() {
        // Both references were captured at creation, so each run delivers the same result object.
        AppliedListDispatcher.deliver(this.listener, this.info);
    }

}
