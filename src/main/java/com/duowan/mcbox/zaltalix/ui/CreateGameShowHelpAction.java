/*
 * Listener that runs showHelp on its CreateGameActivity whenever onEvent fires. The activity is
 * fixed when create builds the instance and never changes afterward.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.mconline.listener.Listener;

final class CreateGameShowHelpAction implements Listener {

    private final CreateGameActivity activity;

    private CreateGameShowHelpAction(CreateGameActivity activity) {
        this.activity = activity;
    }

    public static Listener create(CreateGameActivity activity) {
        return new CreateGameShowHelpAction(activity);
    }

    @Override
    public void onEvent() {
        activity.showHelp();
    }
}
