/*
 * Listener bound to a WifiCheckStep; its event calls onWifiConfirmed, which advances the chain.
 * WifiCheckStep registers it on the dialog's OK button.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class WifiCancelListener implements Listener {

    private final WifiCheckStep step;

    private WifiCancelListener(WifiCheckStep step){
        this.step = step;
    }
    @Override
    public void onEvent() {
        this.step.onWifiConfirmed();
    }

    public static Listener of(WifiCheckStep step){
        return new WifiCancelListener(step);
    }
}
