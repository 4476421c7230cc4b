/*
 * A chain step placed before room creation. When the device is on mobile data without Wi-Fi, it
 * shows a confirm dialog: OK advances the chain, and cancel stops it. In every other case, Wi-Fi
 * or no connection at all, it advances at once.
 */
package com.duowan.mcbox.mconline.utils.createroom;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.probe.NetworkUtil;

/**
 * On mobile data, asks before a room is hosted (hosting uses much data), as the create screen of
 * worlds does; going on continues the chain, the dialog's cancel stops it.
 */
public class CheckNetworkStep extends ChainStep {
    private final BaseActivity activity;

    public CheckNetworkStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // When Wi-Fi is connected, no question is asked even if mobile data is also up.
        if (!NetworkUtil.isWifiConnected(activity) && NetworkUtil.isMobileConnected(activity)) {
            // Mode 0 is the mode in which both an OK and a cancel listener are given.
            new MessageDialog(activity)
                    .setMode(0)
                    .setTitle(activity.getString(R.string.reminder_tip))
                    .setMsg(activity.getString(R.string.use_flow_create_room_tip))
                    .setOkText(activity.getString(R.string.go_on_tip))
                    .setOkListener(this::next)
                    .setCancelListener(this::cancel)
                    .show();
        } else {
            next();
        }
    }
}
