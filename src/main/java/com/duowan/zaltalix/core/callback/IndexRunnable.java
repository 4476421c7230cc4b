/*
 * Captures a game-destroyed listener and an int as a Runnable, so the
 * ConnectManager.notifyGameDestroyed call happens later, when the Runnable is executed.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class IndexRunnable implements Runnable {

    private final NetLogicApi.GameDestroyedListener listener;
    /**
     * The int is copied by value at creation, so later changes to the caller's variable do not
     * affect it.
     */
    private final int index;

    private IndexRunnable(NetLogicApi.GameDestroyedListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    public static Runnable create(NetLogicApi.GameDestroyedListener listener, int index) {
        return new IndexRunnable(listener, index);
    }

    @Override
    public void run() {
        ConnectManager.notifyGameDestroyed(this.listener, this.index);
    }

}
