// Stand-in for the KPay SDK (not served): a prepaid card the provider takes, with the face values
// it accepts and the coins one yuan of it buys.
package com.belnevik.sdk.kpay.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardPayChannel implements Serializable {

    public enum CardType {
        PHONE_CARD, GAME_CARD
    }

    private final String channelId;
    private final String name;
    private final CardType cardType;
    private final int rate;
    private final ArrayList<Integer> values;

    public CardPayChannel(String channelId, String name, CardType cardType, int rate, List<Integer> values) {
        this.channelId = channelId;
        this.name = name;
        this.cardType = cardType;
        this.rate = rate;
        this.values = new ArrayList<>(values);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public CardType getCardType() {
        return cardType;
    }

    public int getRate() {
        return rate;
    }

    public List<Integer> getValues() {
        return values;
    }
}
