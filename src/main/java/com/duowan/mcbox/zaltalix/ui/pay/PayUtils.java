/*
 * Stateless static helpers for the pay screens. buildChannelItems() pairs each provider channel
 * with a display name and an icon, and hideLoading() posts a PayFinishEvent on the event bus.
 * finishPayFlow() does the same and then fetches the balance to post it as a BalanceUpdate.
 * handleError() shows a toast for a failed pay answer.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Context;
import android.text.TextUtils;

import com.belnevik.sdk.kpay.model.PayChannel;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.event.common.PayFinishEvent;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.BasePayRes;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the charge and pay screens: the channel rows they offer, closing the pay loading
 * screen, the end of a pay flow and the server's error answers.
 */
public class PayUtils {

    /** How a channel is shown: its name and an icon for its kind. */
    public static class ChannelInfo {
        public final String name;
        public final int icon;

        ChannelInfo(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * One row of the channel list: how it looks, plus the channel to pay through when it is
     * picked.
     */
    public static class ChannelItem {
        public final ChannelInfo info;
        public final PayChannel channel;

        ChannelItem(ChannelInfo info, PayChannel channel) {
            this.info = info;
            this.channel = channel;
        }
    }

    /** One row per online channel, in the provider's order. */
    public static List<ChannelItem> buildChannelItems(List<PayChannel> channels) {
        List<ChannelItem> items = new ArrayList<>();
        for (PayChannel channel : channels) {
            int icon;
            // QR-code and QQ wallet channels get their own icons; every other type shows the web
            // icon.
            switch (channel.getChannelType()) {
                case PayChannel.TYPE_QRCODE:
                    icon = R.drawable.pay_channel_qrcode;
                    break;
                case PayChannel.TYPE_QQ_WALLET:
                    icon = R.drawable.pay_channel_qq;
                    break;
                default:
                    icon = R.drawable.pay_channel_web;
                    break;
            }
            items.add(new ChannelItem(new ChannelInfo(channel.getName(), icon), channel));
        }
        return items;
    }

    /** Closes the pay loading screen. */
    public static void hideLoading(Context context) {
        EventBusHelper.post(new PayFinishEvent());
    }

    /**
     * A pay flow is over: the loading screen closes and the wallet screens hear the balance the
     * server now holds.
     */
    public static void finishPayFlow(Context context) {
        hideLoading(context);
        // The loading screen closes first without waiting for this request. A non-200 balance
        // answer or a failed request posts no update, and the failure is only printed.
        PayApi.getBalance().subscribe(balance -> {
            if (balance.code == 200) {
                EventBusHelper.post(new PayEvent.BalanceUpdate(balance.data));
            }
        }, Throwable::printStackTrace);
    }

    /** Shows the message of an answer whose code is not 200. */
    public static void handleError(Context context, BasePayRes response) {
        if (TextUtils.isEmpty(response.message)) {
            // With no message, the toast falls back to the code; e.g. code 500 fills the
            // pay_request_failed text with 500.
            ToastUtils.show(context.getString(R.string.pay_request_failed, response.code));
        } else {
            ToastUtils.show(response.message);
        }
    }

    /**
     * Does exactly what handleError() does.
     */
    public static void handleErrorResponse(Context context, BasePayRes response) {
        handleError(context, response);
    }
}
