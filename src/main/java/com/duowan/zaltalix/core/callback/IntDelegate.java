/*
 * Adapts a game-destroyed listener so each event's int goes through
 * ConnectManager.dispatchGameDestroyed with a captured subscriber, letting ConnectManager handle
 * the route to the wrapped listener.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class IntDelegate implements NetLogicApi.GameDestroyedListener {

    private final ConnectManager.ConnectSubscriber handler;
    private final NetLogicApi.GameDestroyedListener listener;

    private IntDelegate(ConnectManager.ConnectSubscriber handler, NetLogicApi.GameDestroyedListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static NetLogicApi.GameDestroyedListener create(ConnectManager.ConnectSubscriber handler, NetLogicApi.GameDestroyedListener listener) {
        return new IntDelegate(handler, listener);
    }

    @Override
    public void onGameDestroyed(int arg) {
        // The int received is forwarded unchanged; no range check is made here.
        ConnectManager.dispatchGameDestroyed(this.handler, this.listener, arg);
    }

}
