// Stand-in for the KPay SDK (not served): the answer to the cashier's channel query.
package com.belnevik.sdk.kpay.activity;

import com.belnevik.sdk.kpay.model.PayChannel;

import java.util.List;

interface PayChannelQueryResultListener {
    void onResult(List<PayChannel> channelList);

    /** resultCode below 0: the provider was not reached. */
    void onFailure(int resultCode, String msg);
}
