/*
 * Adapts a game-data listener so every received byte array goes through
 * ConnectManager.dispatchGameData with a captured subscriber, rather than straight to the wrapped
 * listener.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class ByteArrayDelegate implements NetLogicApi.GameDataListener {

    private final ConnectManager.ConnectSubscriber handler;
    private final NetLogicApi.GameDataListener listener;

    private ByteArrayDelegate(ConnectManager.ConnectSubscriber handler, NetLogicApi.GameDataListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static NetLogicApi.GameDataListener create(ConnectManager.ConnectSubscriber handler, NetLogicApi.GameDataListener listener) {
        return new ByteArrayDelegate(handler, listener);
    }

    @Override
    public void onGameData(byte[] arg) {
        // The array reference is forwarded as is; no copy is made here.
        ConnectManager.dispatchGameData(this.handler, this.listener, arg);
    }

}
