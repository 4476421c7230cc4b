/*
 * Captures a fast-game result and its callback as a Runnable, so FastGameDispatcher.deliver is
 * invoked later by whatever executes it.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FastGameInfo;

final class FastGameRunnable implements Runnable {

    private final NetLogicApi.FastGameCallback listener;
    private final FastGameInfo info;

    private FastGameRunnable(NetLogicApi.FastGameCallback listener, FastGameInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public static Runnable create(NetLogicApi.FastGameCallback listener, FastGameInfo info) {
        return new FastGameRunnable(listener, info);
    }

    @Override
    public void run() {
        // Each run delivers the same captured info object.
        FastGameDispatcher.deliver(this.listener, this.info);
    }

}
