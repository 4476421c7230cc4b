package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.netgen.GameListRsp;

import d.c.b_2;

/**
 * Success callback for the game list request, handing the result to the fragment.
 */
final class GamesListSuccessAction implements b_2 {

    private final GamesListFragment fragment;

    private GamesListSuccessAction(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static b_2 create(GamesListFragment fragment) {
        return new GamesListSuccessAction(fragment);
    }

    @Override
    public void call(Object result) {
        // The cast throws ClassCastException if the result is not a GameListRsp.
        fragment.onGameListLoaded((GameListRsp) result);
    }
}
