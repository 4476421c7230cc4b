/*
 * Captures a ping listener and two ints as a Runnable, so ConnectManager.notifyPing is called
 * later, when the Runnable executes.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class PagedRunnable implements Runnable {

    private final NetLogicApi.PingListener listener;
    private final int page;
    private final int size;

    private PagedRunnable(NetLogicApi.PingListener listener, int page, int size) {
        this.listener = listener;
        this.page = page;
        this.size = size;
    }

    public static Runnable create(NetLogicApi.PingListener listener, int page, int size) {
        return new PagedRunnable(listener, page, size);
    }

    @Override
    public void run() {
        // The fields named page and size carry the two ints in the order they were given to
        // create.
        ConnectManager.notifyPing(this.listener, this.page, this.size);
    }

}
