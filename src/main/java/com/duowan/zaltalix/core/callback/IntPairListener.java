/*
 * Adapts a ping listener: the two ints of every ping update are routed to
 * ConnectManager.dispatchPing with a captured subscriber and the wrapped listener, leaving
 * delivery decisions to ConnectManager.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class IntPairListener implements NetLogicApi.PingListener {

    private final ConnectManager.ConnectSubscriber handler;
    private final NetLogicApi.PingListener listener;

    private IntPairListener(ConnectManager.ConnectSubscriber handler, NetLogicApi.PingListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static NetLogicApi.PingListener create(ConnectManager.ConnectSubscriber handler, NetLogicApi.PingListener listener) {
        return new IntPairListener(handler, listener);
    }

    @Override
    public void onPingUpdated(int arg1, int arg2) {
        // Argument order is kept as received.
        ConnectManager.dispatchPing(this.handler, this.listener, arg1, arg2);
    }

}
