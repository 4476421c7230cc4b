// Stand-in for the KPay SDK (not served): the listeners of the SDK screen that is open. While a
// screen has set its result listener, results of the payment go to it (see
// KpaySdk.getPayResultListener); the screen hands the final result on when it closes.
package com.belnevik.sdk.kpay.callback;

import com.belnevik.sdk.kpay.listener.PayCancelListener;
import com.belnevik.sdk.kpay.listener.PayCloseListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;

public final class PayCallbacks {
    static PayResultListener resultListener;
    static PayCloseListener closeListener;
    static PayCancelListener cancelListener;

    private PayCallbacks() {
    }

    public static void set(PayResultListener listener) {
        resultListener = listener;
    }

    public static void set(PayCloseListener listener) {
        closeListener = listener;
    }

    public static void set(PayCancelListener listener) {
        cancelListener = listener;
    }

    public static PayResultListener getResultListener() {
        return resultListener;
    }
}
