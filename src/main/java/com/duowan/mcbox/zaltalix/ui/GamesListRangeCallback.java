package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;

/**
 * Relays ping updates for a game to the fragment through a static helper.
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
        // Static call, so the fragment is passed in as the first argument.
        GamesListFragment.updateGamePing(fragment, gameId, ping);
    }
}
