// Stand-in for the KPay SDK (not served): the answer to PayManager.loadChannels().
package com.belnevik.sdk.kpay.listener;

import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.PayChannel;

import java.util.List;

public interface ChannelListener {

    /** The provider's online channels and its card channels, on the main thread. */
    void onChannelsLoaded(List<PayChannel> payTypes, List<CardChannel> channels);

    /** The channels could not be loaded: an HTTP status, or -1 when the provider is unreachable. */
    void onError(int code, String errMsg);
}
