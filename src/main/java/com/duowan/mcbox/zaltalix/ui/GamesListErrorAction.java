/*
 * Raw rx Action1 used as an error handler. Its call method casts the Object argument to Throwable
 * and hands it to GamesListFragment.onGameListError.
 */
package com.duowan.mcbox.zaltalix.ui;

import rx.functions.Action1;
import com.duowan.mcbox.mconline.ui.GamesListFragment;

final class GamesListErrorAction implements Action1 {

    private final GamesListFragment fragment;

    private GamesListErrorAction(GamesListFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GamesListFragment fragment) {
        return new GamesListErrorAction(fragment);
    }

    @Override
    public void call(Object error) {
        // The raw Action1 delivers an Object, so this cast restores the Throwable type that the
        // fragment expects.
        fragment.onGameListError((java.lang.Throwable) error);
    }
}
