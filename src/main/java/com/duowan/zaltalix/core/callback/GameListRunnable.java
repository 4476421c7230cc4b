/*
 * Defers hand-off of a game-list response to GameListDispatcher.deliver, capturing the callback
 * and response at creation so a scheduler can run the delivery later.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;

final class GameListRunnable implements Runnable {

    private final NetLogicApi.GameListCallback listener;
    private final GameListRsp response;

    private GameListRunnable(NetLogicApi.GameListCallback listener, GameListRsp response) {
        this.listener = listener;
        this.response = response;
    }

    public static Runnable create(NetLogicApi.GameListCallback listener, GameListRsp response) {
        return new GameListRunnable(listener, response);
    }

    @Override
    public void run() {
        // No checks are made here; null values reach the dispatcher as given.
        GameListDispatcher.deliver(this.listener, this.response);
    }

}
