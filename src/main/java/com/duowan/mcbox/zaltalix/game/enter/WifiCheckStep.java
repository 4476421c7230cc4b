/*
 * Chain step that asks before joining when the device is not on Wi-Fi. The OK button, through
 * WifiCancelListener, advances the chain, and the cancel button, through WifiConfirmListener,
 * cancels it. On Wi-Fi it advances at once.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.probe.NetworkUtil;

public class WifiCheckStep extends RoomStep {


    public WifiCheckStep(BaseActivity activity, GameInfo gameInfo) {
        super(activity, gameInfo);
    }


    /**
     * Reached from the dialog's cancel button.
     */
    final void onWifiCancelled(){
        this.cancel();
    }

    /**
     * Reached from the dialog's OK button.
     */
    final void onWifiConfirmed(){
        this.next();
    }

    @Override
    public void execute() {
        // The chain waits while the dialog is open; only a button press moves it.
        if (!NetworkUtil.isWifi(activity)) {
            MessageDialog messageDlg = new MessageDialog(activity);
            messageDlg.setMode(0)
                    .setMsg(activity.getResources().getString(R.string.not_in_wifi_enter_room_tip))
                    .setOkText(activity.getResources().getString(R.string.confirm_txt))
                    .setOkListener(WifiCancelListener.of(this))
                    .setCancelListener(WifiConfirmListener.of(this))
                    .show();
        } else {
            next();
        }
    }
}
