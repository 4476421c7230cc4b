/*
 * NetLogicApi game-destroyed listener that forwards the destroyed game's id unchanged to
 * GamesListFragment.deactivateGame. It holds only the fragment given to create, and one fragment
 * is bound per instance.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.mconline.ui.GamesListFragment;

final class GamesListCodeCallback implements NetLogicApi.GameDestroyedListener {

    private final GamesListFragment fragment;

    private GamesListCodeCallback(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static NetLogicApi.GameDestroyedListener create(GamesListFragment fragment) {
        return new GamesListCodeCallback(fragment);
    }

    @Override
    public void onGameDestroyed(int gameId) {
        fragment.deactivateGame(gameId);
    }
}
