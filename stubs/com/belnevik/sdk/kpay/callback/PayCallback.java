// Stand-in for the KPay SDK (not served): the session's callback for a failed or cancelled
// payment (see KpaySdk.Session, which hands both on to the pay result listener).
package com.belnevik.sdk.kpay.callback;

public interface PayCallback {
    void onPayFailed(String orderId, int code, String msg);

    void onPayCancelled(String orderId);
}
