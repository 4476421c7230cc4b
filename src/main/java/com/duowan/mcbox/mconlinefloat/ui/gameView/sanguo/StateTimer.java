package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/** The frame's clock: ticks each second of a state while it runs; stop() ends it. */
class StateTimer {

    private Subscription ticks;

    StateTimer(Context context) {
    }

    void start(Action1<Long> tick) {
        stop();
        ticks = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick);
    }

    void stop() {
        SubscriptionUtil.cancelSubscription(ticks);
    }
}
