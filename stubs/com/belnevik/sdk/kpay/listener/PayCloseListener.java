// Stand-in for the KPay SDK (not served): asks the SDK's cashier screen to close.
package com.belnevik.sdk.kpay.listener;

public interface PayCloseListener {
    void onClose();
}
