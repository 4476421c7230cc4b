// Stand-in for the KPay SDK (com.belnevik.sdk.kpay, in-house, not served): how a payment ended.
// The SDK's screens call onSuccess/onError/onPending/onCancel; the app's listeners are written
// against the other form of the same callbacks, onPaySuccess/onPayFailed/onPayPending/onPayCancel,
// so the first four hand on to the second four unless a listener overrides them.
package com.belnevik.sdk.kpay.listener;

public interface PayResultListener {

    default void onSuccess(String orderId) {
        onPaySuccess(orderId);
    }

    default void onError(String orderId, int code, String msg) {
        onPayFailed(orderId, code, msg);
    }

    default void onPending(String orderId) {
        onPayPending(orderId);
    }

    default void onCancel(String orderId) {
        onPayCancel(orderId);
    }

    default void onPaySuccess(String orderId) {
    }

    default void onPayFailed(String orderId, int errCode, String errMsg) {
    }

    default void onPayPending(String orderId) {
    }

    default void onPayCancel(String orderId) {
    }
}
