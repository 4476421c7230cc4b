/*
 * Reuses FriendServerTipDialog's layout and OK button, passing the description string in place of
 * the VIP tip.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;

import com.duowan.mcbox.mconline.R;

/**
 * Tells how friend servers work: the owner's world in the cloud, the friends invited to it, and
 * whoever opens it hosting it for the others.
 */
public class FriendServerDescDialog extends FriendServerTipDialog {

    public FriendServerDescDialog(Context context) {
        super(context, R.string.friend_server_desc);
    }
}
