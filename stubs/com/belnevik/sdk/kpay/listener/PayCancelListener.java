// Stand-in for the KPay SDK (not served): told when the user gives a payment up.
package com.belnevik.sdk.kpay.listener;

public interface PayCancelListener {
    void onCancel(String orderId);
}
