/*
 * Adapts a player-count listener so each update's two ints pass through
 * ConnectManager.dispatchPlayerNum with a captured subscriber instead of reaching the wrapped
 * listener directly.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class IntPairDelegate implements NetLogicApi.PlayerNumListener {

    private final ConnectManager.ConnectSubscriber handler;
    private final NetLogicApi.PlayerNumListener listener;

    private IntPairDelegate(ConnectManager.ConnectSubscriber handler, NetLogicApi.PlayerNumListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static NetLogicApi.PlayerNumListener create(ConnectManager.ConnectSubscriber handler, NetLogicApi.PlayerNumListener listener) {
        return new IntPairDelegate(handler, listener);
    }

    @Override
    public void onPlayerNumUpdated(int arg1, int arg2) {
        // Both ints are forwarded in their original order; swapping them would change what the
        // listener receives.
        ConnectManager.dispatchPlayerNum(this.handler, this.listener, arg1, arg2);
    }

}
