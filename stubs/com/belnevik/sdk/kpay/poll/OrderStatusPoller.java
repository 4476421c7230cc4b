// Stand-in for the KPay SDK (not served): the same poller under the names its other callers use:
// a() starts or resumes polling, b() pauses it, c() ends it.
package com.belnevik.sdk.kpay.poll;

import android.app.Activity;
import android.os.Handler;

public class OrderStatusPoller extends com.belnevik.sdk.kpay.task.OrderStatusPoller {
    public OrderStatusPoller(Activity activity, Handler handler, String orderId, long timeoutMs, long intervalMs) {
        super(activity, handler, orderId, timeoutMs, intervalMs);
    }

    public void a() {
        start();
    }

    public void b() {
        stop();
    }

    public void c() {
        stop();
    }
}
