/*
 * Listener bound to one CreateGameActivity whose onEvent calls createGame on it. Because the
 * constructor is private, create is the only way to build one.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.mconline.listener.Listener;

final class CreateGameCreateAction implements Listener {

    private final CreateGameActivity activity;

    private CreateGameCreateAction(CreateGameActivity activity) {
        this.activity = activity;
    }

    public static Listener create(CreateGameActivity activity) {
        return new CreateGameCreateAction(activity);
    }

    @Override
    public void onEvent() {
        activity.createGame();
    }
}
