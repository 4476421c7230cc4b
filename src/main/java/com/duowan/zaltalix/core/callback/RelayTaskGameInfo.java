/*
 * Binds a game info callback to a GameInfo object so ConnectManager$17.notifyGameInfo receives
 * both when the task runs.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;

final class RelayTaskGameInfo implements Runnable {
    private final NetLogicApi.GameInfoCallback target;
    private final GameInfo gameInfo;

    private RelayTaskGameInfo(final NetLogicApi.GameInfoCallback target, final GameInfo gameInfo) {
        this.target = target;
        this.gameInfo = gameInfo;
    }

    /**
     * The GameInfo reference is held, not copied, so changes made to it before the task runs are
     * what the callback sees.
     */
    public static Runnable create(final NetLogicApi.GameInfoCallback target, final GameInfo gameInfo) {
        return new RelayTaskGameInfo(target, gameInfo);
    }

    @Override
    public void run() {
        ConnectManager$17.notifyGameInfo(target, gameInfo);
    }
}
