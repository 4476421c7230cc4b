// Stand-in for the KPay SDK (not served): one way the provider takes money, as its channel list
// names it. channelType says which screen pays through it: 1 a web page, 2 a prepaid card, 3 a QR
// code to scan, 4 the QQ Wallet app.
package com.belnevik.sdk.kpay.model;

import java.io.Serializable;

public class PayChannel implements Serializable {
    public static final int TYPE_WEB = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_QRCODE = 3;
    public static final int TYPE_QQ_WALLET = 4;

    private final String channelId;
    private final int channelType;
    private final String name;
    private final double balance;

    public PayChannel(String channelId, int channelType, String name, double balance) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.name = name;
        this.balance = balance;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getType() {
        return channelType;
    }

    public String getName() {
        return name;
    }

    public String getChannelName() {
        return name;
    }

    /** What is left on the channel, for the provider's own balance channel ("balance"). */
    public double getBalance() {
        return balance;
    }
}
