// Stand-in for the KPay SDK (not served): the payment calls of its cashier screen (PayActivity):
// the channels the product may be paid through, and paying the cashier's order through the
// channel picked in its list (radio button ids count the list from 1).
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.listener.ChannelListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayOrder;

import java.util.ArrayList;
import java.util.List;

final class Pay {
    private Pay() {
    }

    static void pay(PayActivity activity, PayParams params) {
        if (params.channelId < 1 || params.channelId > activity.payChannels.size()) {
            PayResultListener listener = KpaySdk.getInstance().getPayResultListener();
            if (listener != null) {
                listener.onError(activity.orderId, -10004, "请选择支付方式");
            }
            return;
        }
        PayChannel channel = activity.payChannels.get(params.channelId - 1);
        if (channel.getType() == PayChannel.TYPE_CARD) {
            CardPay.submit(activity.orderId, channel.getChannelId(), null, params.cardAmount, params.cardNum, params.cardPass);
            return;
        }
        PayOrder order = new PayOrder();
        order.setOrderId(activity.orderId);
        order.setAmount(activity.product.getPrice());
        order.setChannelId(channel.getChannelId());
        order.setChannelType(channel.getChannelType());
        order.setSubject(activity.product.getName());
        order.setBody(activity.product.getName());
        KpaySdk.getPayManager().pay(activity, order);
    }

    /** The provider's channels that the product allows (all when it names none). */
    static void queryPayChannels(Activity activity, final List<String> allowed, final PayChannelQueryResultListener listener) {
        KpaySdk.getPayManager().setChannelListener(new ChannelListener() {
            @Override
            public void onChannelsLoaded(List<PayChannel> payTypes, List<CardChannel> channels) {
                List<PayChannel> usable = new ArrayList<>();
                for (PayChannel channel : payTypes) {
                    if (allowed == null || allowed.contains(channel.getChannelId())) {
                        usable.add(channel);
                    }
                }
                listener.onResult(usable);
            }

            @Override
            public void onError(int code, String errMsg) {
                listener.onFailure(code, errMsg);
            }
        });
        KpaySdk.getPayManager().loadChannels();
    }

    /** The channels of the provider's last answer, for when a new query fails. */
    static List<PayChannel> getdefaultPayChannels() {
        return KpaySdk.getPayManager().getChannels();
    }
}
