/*
 * Adapts the NetLogicApi game-destroyed callback to the fragment: the destroyed game's id goes
 * unchanged to markGameInactive. The fragment is held for as long as the listener lives, and
 * create is the only way to build one.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import com.duowan.mcbox.serverapi.NetLogicApi;

/**
 * Marks a recently joined room inactive when its host ends it.
 */
final class MyLatestJoinedIntCallback implements NetLogicApi.GameDestroyedListener {
    private final MyLatestJoinedFragment fragment;

    private MyLatestJoinedIntCallback(MyLatestJoinedFragment fragment) {
        this.fragment = fragment;
    }

    public static NetLogicApi.GameDestroyedListener create(MyLatestJoinedFragment fragment) {
        return new MyLatestJoinedIntCallback(fragment);
    }

    @Override
    public void onGameDestroyed(int gameId) {
        fragment.markGameInactive(gameId);
    }
}
