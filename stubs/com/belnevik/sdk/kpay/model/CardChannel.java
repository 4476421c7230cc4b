// Stand-in for the KPay SDK (not served): the name the app's screens give a card channel; it is
// CardPayChannel, with the same CardType.
package com.belnevik.sdk.kpay.model;

import java.util.List;

public class CardChannel extends CardPayChannel {
    public CardChannel(String channelId, String name, CardType cardType, int rate, List<Integer> values) {
        super(channelId, name, cardType, rate, values);
    }
}
