/*
 * Sends one exchange request and handles the answer on the main thread: code 200 shows a success
 * toast with the good's name, any other code shows the server's message, and either way an
 * UnlockEvent with that code and name is posted. A request that fails outright only shows a
 * failure toast and posts nothing.
 */
package com.duowan.mcbox.mconline.ui.store;

import android.content.Context;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.mconline.core.retrofit.store.StoreApi;
import com.duowan.mconline.core.retrofit.store.bean.ExchangeRequest;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Exchanges the user's charm for a good of the charm store; says how it went and tells the store
 * (StoreEvents.UnlockEvent) so that its lists show the good as the user's.
 */
public class StoreExchanger {
    private final Context context;

    public StoreExchanger(Context context) {
        this.context = context;
    }

    public void exchange(ExchangeRequest request) {
        StoreApi.exchange(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res.getCode() == 200) {
                        ToastUtils.show(context.getString(R.string.store_exchanged, request.name));
                    } else {
                        ToastUtils.show(res.getMsg());
                    }
                    // This is posted for non-200 codes too, so listeners must check the code, as
                    // StoreCategoryFragment does.
                    EventBusHelper.post(new StoreEvents.UnlockEvent(res.getCode(), request.name));
                }, e -> ToastUtils.show(R.string.store_exchange_failed));
    }
}
