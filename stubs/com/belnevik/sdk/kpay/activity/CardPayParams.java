// Stand-in for the KPay SDK (not served): the card the card screen pays with.
package com.belnevik.sdk.kpay.activity;

import com.belnevik.sdk.kpay.model.CardPayChannel;

final class CardPayParams {
    CardPayChannel.CardType cardType;
    int cardAmount;
    String cardNum;
    String cardPass;
    String channelId;

    CardPayParams cardType(CardPayChannel.CardType cardType) {
        this.cardType = cardType;
        return this;
    }

    CardPayParams cardAmount(int cardAmount) {
        this.cardAmount = cardAmount;
        return this;
    }

    CardPayParams cardNum(String cardNum) {
        this.cardNum = cardNum;
        return this;
    }

    CardPayParams cardPass(String cardPass) {
        this.cardPass = cardPass;
        return this;
    }

    CardPayParams channelId(String channelId) {
        this.channelId = channelId;
        return this;
    }
}
