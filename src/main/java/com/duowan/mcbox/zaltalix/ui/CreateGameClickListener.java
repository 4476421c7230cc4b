/*
 * Click listener that forwards every click to CreateGameActivity.validateAndCreate and passes the
 * clicked View through. Instances come only from create, because the constructor is private.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.view.View;

final class CreateGameClickListener implements View.OnClickListener {

    private final CreateGameActivity activity;

    private CreateGameClickListener(CreateGameActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CreateGameActivity activity) {
        return new CreateGameClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.validateAndCreate(view);
    }
}
