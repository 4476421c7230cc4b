/*
 * Click listener that forwards the clicked View to ShareActivity.inviteWeixinFriend on the
 * activity given to create. It mirrors the QQ invite listener and holds only that activity
 * reference.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.view.View;

import com.duowan.mcbox.mconline.ui.ShareActivity;

final class ShareInviteWeixinClickListener implements android.view.View.OnClickListener {

    private final ShareActivity activity;

    private ShareInviteWeixinClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public static android.view.View.OnClickListener create(ShareActivity activity) {
        return new ShareInviteWeixinClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.inviteWeixinFriend(v);
    }
}
