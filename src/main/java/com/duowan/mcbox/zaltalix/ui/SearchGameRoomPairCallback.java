/*
 * PlayerNumListener for NetLogicApi that passes each update to
 * SearchGameRoomActivity.setPlayerCount, keeping the argument order. For example, an update for
 * game 12 with 4 players becomes setPlayerCount(12, 4).
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;

final class SearchGameRoomPairCallback implements NetLogicApi.PlayerNumListener {

    private final SearchGameRoomActivity activity;

    private SearchGameRoomPairCallback(SearchGameRoomActivity activity) {
        this.activity = activity;
    }

    public static NetLogicApi.PlayerNumListener create(SearchGameRoomActivity activity) {
        return new SearchGameRoomPairCallback(activity);
    }

    @Override
    public void onPlayerNumUpdated(int gameId, int num) {
        activity.setPlayerCount(gameId, num);
    }
}
