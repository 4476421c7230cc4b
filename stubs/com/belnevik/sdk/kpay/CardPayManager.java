// Stand-in for the KPay SDK (not served): pays an order with a prepaid card on the SDK's card
// screen (CardPayActivity), which lists the card channels of the chosen type.
package com.belnevik.sdk.kpay;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.sdk.kpay.activity.CardPayActivity;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.CardPayChannel;
import com.belnevik.sdk.kpay.model.CoinType;
import com.belnevik.sdk.kpay.model.VirtualCurrency;

import java.util.ArrayList;
import java.util.List;

public class CardPayManager {
    CardPayManager() {
    }

    public void pay(Activity activity, String orderId, List<CardChannel> channels, CardChannel.CardType cardType, CoinType coinType) {
        Intent intent = new Intent(activity, CardPayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("cardType", cardType);
        intent.putExtra("virtualCurrency", VirtualCurrency.valueOf(coinType.name()));
        intent.putExtra("cardPayChannelList", new ArrayList<CardPayChannel>(channels));
        activity.startActivity(intent);
    }
}
