// Stand-in for the KPay SDK (not served): what the cashier screen pays with.
package com.belnevik.sdk.kpay.activity;

final class PayParams {
    int channelId;
    String cardNum;
    String cardPass;
    int cardAmount;

    PayParams channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    PayParams cardNum(String cardNum) {
        this.cardNum = cardNum;
        return this;
    }

    PayParams cardPass(String cardPass) {
        this.cardPass = cardPass;
        return this;
    }

    PayParams cardAmount(int cardAmount) {
        this.cardAmount = cardAmount;
        return this;
    }
}
