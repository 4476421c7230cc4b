/*
 * Binds a game list callback to a GameListRsp so ConnectManager$15.notifyGameList receives both
 * when the task runs.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;

final class RelayTaskGameList implements Runnable {
    private final NetLogicApi.GameListCallback target;
    private final GameListRsp gameList;

    private RelayTaskGameList(final NetLogicApi.GameListCallback target, final GameListRsp gameList) {
        this.target = target;
        this.gameList = gameList;
    }

    /**
     * The response object is stored by reference, so later changes to it before run are visible to
     * the callback.
     */
    public static Runnable create(final NetLogicApi.GameListCallback target, final GameListRsp gameList) {
        return new RelayTaskGameList(target, gameList);
    }

    @Override
    public void run() {
        ConnectManager$15.notifyGameList(target, gameList);
    }
}
