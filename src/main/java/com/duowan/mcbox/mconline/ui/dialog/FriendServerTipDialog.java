/*
 * Shows one text resource with an OK button that dismisses; the public constructor picks the VIP
 * tip, and the package-private one lets subclasses pass their own text.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * Tells what a friend server is and that making one needs VIP.
 */
public class FriendServerTipDialog extends Dialog {

    public FriendServerTipDialog(Context context) {
        this(context, R.string.friend_server_vip_tip);
    }

    /**
     * Package-private, so only classes in this package choose the text.
     */
    FriendServerTipDialog(Context context, int textRes) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_friend_server_tip);
        ((TextView) findViewById(R.id.friend_server_tip_tv)).setText(textRes);
        findViewById(R.id.friend_server_tip_ok_btn).setOnClickListener(v -> dismiss());
    }
}
