/*
 * PingListener for NetLogicApi that passes each game id and ping unchanged to
 * SearchGameRoomActivity.setGamePing. The target is the single activity bound when create builds
 * the listener.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;

final class SearchGameRoomRangeCallback implements NetLogicApi.PingListener {

    private final SearchGameRoomActivity activity;

    private SearchGameRoomRangeCallback(SearchGameRoomActivity activity) {
        this.activity = activity;
    }

    public static NetLogicApi.PingListener create(SearchGameRoomActivity activity) {
        return new SearchGameRoomRangeCallback(activity);
    }

    @Override
    public void onPingUpdated(int gameId, int ping) {
        activity.setGamePing(gameId, ping);
    }
}
