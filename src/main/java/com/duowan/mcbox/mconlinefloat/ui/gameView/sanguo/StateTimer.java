/*
 * Holds a subscription and cancels it through SubscriptionUtil when stop() is called.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import rx.Subscription;

/** The frame's clock of a state; stop() ends what it runs. */
class StateTimer {

    private Subscription ticks;

    StateTimer(Context context) {
    }

    void stop() {
        SubscriptionUtil.cancelSubscription(ticks);
    }
}
