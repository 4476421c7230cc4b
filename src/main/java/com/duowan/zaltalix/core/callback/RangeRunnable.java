/*
 * Captures a player-count listener and two ints as a Runnable, so ConnectManager.notifyPlayerNum
 * is called later, whenever the Runnable is executed.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class RangeRunnable implements Runnable {

    private final NetLogicApi.PlayerNumListener listener;
    private final int offset;
    private final int limit;

    private RangeRunnable(NetLogicApi.PlayerNumListener listener, int offset, int limit) {
        this.listener = listener;
        this.offset = offset;
        this.limit = limit;
    }

    public static Runnable create(NetLogicApi.PlayerNumListener listener, int offset, int limit) {
        return new RangeRunnable(listener, offset, limit);
    }

    @Override
    public void run() {
        // Passes the fields named offset and limit in the order they were given to create.
        ConnectManager.notifyPlayerNum(this.listener, this.offset, this.limit);
    }

}
