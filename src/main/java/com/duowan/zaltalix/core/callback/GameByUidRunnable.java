/*
 * Packages a games-by-uid response with its callback as a Runnable, so
 * GamesByUidDispatcher.deliver runs when the Runnable is executed rather than at creation.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.QueryGameByUidRsp;

final class GameByUidRunnable implements Runnable {

    private final NetLogicApi.GamesByUidCallback listener;
    private final QueryGameByUidRsp response;

    private GameByUidRunnable(NetLogicApi.GamesByUidCallback listener, QueryGameByUidRsp response) {
        this.listener = listener;
        this.response = response;
    }

    public static Runnable create(NetLogicApi.GamesByUidCallback listener, QueryGameByUidRsp response) {
        return new GameByUidRunnable(listener, response);
    }

    @Override
    public void run() {
        // The response reference is the one captured at creation; each run delivers it again.
        GamesByUidDispatcher.deliver(this.listener, this.response);
    }

}
