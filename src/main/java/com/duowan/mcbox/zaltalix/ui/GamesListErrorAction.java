package com.duowan.mcbox.zaltalix.ui;

import d.c.b_2;

/**
 * Error callback for the game list request, handing the failure to the fragment.
 */
final class GamesListErrorAction implements b_2 {

    private final GamesListFragment fragment;

    private GamesListErrorAction(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static b_2 create(GamesListFragment fragment) {
        return new GamesListErrorAction(fragment);
    }

    @Override
    public void call(Object error) {
        // Cast fails if the error object is not a Throwable.
        fragment.onGameListError((java.lang.Throwable) error);
    }
}
