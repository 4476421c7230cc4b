/*
 * Closes the friend list screen when the back button is clicked, and does nothing else.
 */
package com.duowan.mcbox.mconline.ui;

import android.view.View;

/**
 * The back button of the friend list closes the screen.
 */
final class BackButtonListener implements View.OnClickListener {
    private final MyFriendActivity activity;

    BackButtonListener(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
