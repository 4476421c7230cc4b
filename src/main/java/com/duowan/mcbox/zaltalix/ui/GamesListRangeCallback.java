/*
 * Built only through create, which binds one GamesListFragment. Each onPingUpdated call passes the
 * game id and ping value straight through, with no filtering or conversion, so updateGamePing
 * receives exactly what NetLogicApi reported.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.GamesListFragment;

/**
 * Relays ping updates for a game to the fragment through its updateGamePing.
 */
final class GamesListRangeCallback implements NetLogicApi.PingListener {

    private final GamesListFragment fragment;

    private GamesListRangeCallback(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static NetLogicApi.PingListener create(GamesListFragment fragment) {
        return new GamesListRangeCallback(fragment);
    }

    @Override
    public void onPingUpdated(int gameId, int ping) {
        fragment.updateGamePing(gameId, ping);
    }
}
