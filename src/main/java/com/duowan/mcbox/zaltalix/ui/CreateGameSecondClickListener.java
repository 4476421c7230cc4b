/*
 * Click listener that calls exit on the CreateGameActivity it was built with and hands over the
 * clicked View. It keeps no state besides that activity reference.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.view.View;

final class CreateGameSecondClickListener implements android.view.View.OnClickListener {

    private final CreateGameActivity activity;

    private CreateGameSecondClickListener(CreateGameActivity activity) {
        this.activity = activity;
    }

    public static android.view.View.OnClickListener create(CreateGameActivity activity) {
        return new CreateGameSecondClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.exit(v);
    }
}
