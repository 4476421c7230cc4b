/*
 * Click listener for ShareActivity that calls inviteQq with the clicked View. The create method
 * binds the activity, and the private constructor makes create the only way to build one.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.view.View;

import com.duowan.mcbox.mconline.ui.ShareActivity;

final class ShareInviteQqClickListener implements android.view.View.OnClickListener {

    private final ShareActivity activity;

    private ShareInviteQqClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public static android.view.View.OnClickListener create(ShareActivity activity) {
        return new ShareInviteQqClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.inviteQq(v);
    }
}
