package com.duowan.mcbox.mconline.ui;

import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import d.i_2;
import d.j.b_2;

/**
 * Fragment counterpart of BaseActivity's subscription handling, without the invite popup.
 */
public class BaseFragment extends android.support.v4.a.h {

    protected b_2 subscriptions = new b_2();

    public void addSubscription(i_2 subscription) {
        if (subscription != null) {
            subscriptions.a(subscription);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtil.cancelSubscription(subscriptions);
        // After cancelling, the subscription container itself is also cleared through a().
        subscriptions.a();
        EventBusHelper.unregister(this);


    }
}
