/*
 * Listener bound to a WifiCheckStep; its event calls onWifiCancelled, which cancels the chain.
 * WifiCheckStep registers it on the dialog's cancel button.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class WifiConfirmListener implements Listener {

    private final WifiCheckStep step;

    private WifiConfirmListener(WifiCheckStep step){
        this.step = step;
    }
    @Override
    public void onEvent() {
        this.step.onWifiCancelled();
    }

    public static Listener of(WifiCheckStep step){
        return new WifiConfirmListener(step);
    }
}
