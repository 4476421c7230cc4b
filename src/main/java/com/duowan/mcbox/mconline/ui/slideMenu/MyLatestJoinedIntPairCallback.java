/*
 * Adapts NetLogicApi's player-count callback: both the game id and the new count go unchanged to
 * the fragment's updatePlayerCount. The constructor is private, so instances come only from
 * create.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import com.duowan.mcbox.serverapi.NetLogicApi;

/**
 * Passes a room's new player count to the recently joined list.
 */
final class MyLatestJoinedIntPairCallback implements NetLogicApi.PlayerNumListener {
    private final MyLatestJoinedFragment fragment;

    private MyLatestJoinedIntPairCallback(MyLatestJoinedFragment fragment) {
        this.fragment = fragment;
    }

    public static NetLogicApi.PlayerNumListener create(MyLatestJoinedFragment fragment) {
        return new MyLatestJoinedIntPairCallback(fragment);
    }

    @Override
    public void onPlayerNumUpdated(int gameId, int num) {
        fragment.updatePlayerCount(gameId, num);
    }
}
