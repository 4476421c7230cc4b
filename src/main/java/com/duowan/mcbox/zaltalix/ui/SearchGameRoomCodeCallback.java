/*
 * NetLogicApi game-destroyed listener that forwards the id of each destroyed game to
 * SearchGameRoomActivity.deactivateGame on the activity given to create. It keeps no state beyond
 * that activity reference.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;

final class SearchGameRoomCodeCallback implements NetLogicApi.GameDestroyedListener {

    private final SearchGameRoomActivity activity;

    private SearchGameRoomCodeCallback(SearchGameRoomActivity activity) {
        this.activity = activity;
    }

    public static NetLogicApi.GameDestroyedListener create(SearchGameRoomActivity activity) {
        return new SearchGameRoomCodeCallback(activity);
    }

    @Override
    public void onGameDestroyed(int gameId) {
        activity.deactivateGame(gameId);
    }
}
