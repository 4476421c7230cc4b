/*
 * Base fragment that collects RxJava subscriptions and, on destroy, cancels them and unregisters
 * the fragment from the EventBus; onResume and onPause add nothing of their own.
 */
package com.duowan.mcbox.mconline.ui;

import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends android.support.v4.app.Fragment {

    /**
     * Filled through addSubscription and emptied only in onDestroy.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /** The loading dialog over the fragment's screen. */
    public LoadingDialog getLoadingHelper() {
        // Builds a new dialog on every call, unlike BaseActivity's cached one, so callers must
        // keep the returned instance to dismiss it.
        return new LoadingDialog(getActivity());
    }

    public void addSubscription(Subscription subscription) {
        // A null subscription is skipped.
        if (subscription != null) {
            subscriptions.add(subscription);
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
        // After cancelling, the subscription container itself is also cleared through clear().
        subscriptions.clear();
        EventBusHelper.unregister(this);


    }
}
