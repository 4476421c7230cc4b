/*
 * Listener whose onEvent runs CreateGameActivity.checkVersion on the activity given to create. It
 * holds no other state, so each event triggers exactly one call.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.mconline.listener.Listener;

final class CreateGameCheckVersionAction implements Listener {

    private final CreateGameActivity activity;

    private CreateGameCheckVersionAction(CreateGameActivity activity) {
        this.activity = activity;
    }

    public static Listener create(CreateGameActivity activity) {
        return new CreateGameCheckVersionAction(activity);
    }

    @Override
    public void onEvent() {
        activity.checkVersion();
    }
}
