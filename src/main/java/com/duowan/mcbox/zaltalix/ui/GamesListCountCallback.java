/*
 * PlayerNumListener for NetLogicApi that passes each game id and its player number unchanged to
 * GamesListFragment.updateCurPlayers. For example, an update of (7, 3) becomes updateCurPlayers(7,
 * 3).
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.GamesListFragment;

final class GamesListCountCallback implements NetLogicApi.PlayerNumListener {

    private final GamesListFragment fragment;

    private GamesListCountCallback(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static NetLogicApi.PlayerNumListener create(GamesListFragment fragment) {
        return new GamesListCountCallback(fragment);
    }

    @Override
    public void onPlayerNumUpdated(int gameId, int num) {
        fragment.updateCurPlayers(gameId, num);
    }
}
