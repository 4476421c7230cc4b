/*
 * Raw rx Action1 used for a successful load. Its call method casts the Object argument to
 * GameListRsp and passes the response to GamesListFragment.onGameListLoaded.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.netgen.GameListRsp;
import com.duowan.mcbox.mconline.ui.GamesListFragment;

import rx.functions.Action1;

final class GamesListSuccessAction implements Action1 {

    private final GamesListFragment fragment;

    private GamesListSuccessAction(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GamesListFragment fragment) {
        return new GamesListSuccessAction(fragment);
    }

    @Override
    public void call(Object result) {
        // The argument must be a GameListRsp, otherwise this cast throws ClassCastException.
        fragment.onGameListLoaded((GameListRsp) result);
    }
}
