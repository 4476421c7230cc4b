// Stand-in for the KPay SDK (not served): hands a prepaid card to the provider (POST /kpay/card).
// The provider checks a card with its issuer later, so an accepted card leaves the order pending;
// a refused one fails with the provider's message.
package com.belnevik.sdk.kpay.activity;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.http.HttpRequest;
import com.belnevik.sdk.kpay.http.HttpRequestQueue;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardPayChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class CardPay {
    private CardPay() {
    }

    static void pay(CardPayActivity activity, CardPayParams params) {
        submit(activity.orderId, params.channelId, params.cardType, params.cardAmount, params.cardNum, params.cardPass);
    }

    static void submit(final String orderId, String channelId, CardPayChannel.CardType cardType, int amount, String cardNum, String cardPass) {
        HttpRequest request = new HttpRequest(System.getProperty("lobby.api.url", "http://api.example") + "/kpay/card", "POST", new HttpRequest.Callback() {
            @Override
            public void onResponse(int status, byte[] body) {
                PayResultListener listener = KpaySdk.getInstance().getPayResultListener();
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    if (answer.optInt("code") == 200) {
                        listener.onPending(orderId);
                    } else {
                        listener.onError(orderId, answer.optInt("code", status), answer.optString("msg", "扣费失败"));
                    }
                } catch (JSONException e) {
                    listener.onError(orderId, status, "扣费失败");
                }
            }

            @Override
            public void onFailure(String message) {
                PayResultListener listener = KpaySdk.getInstance().getPayResultListener();
                if (listener != null) {
                    listener.onError(orderId, -10001, "扣费失败");
                }
            }
        });
        request.param("orderId", orderId)
                .param("channelId", channelId)
                .param("cardType", cardType == null ? "" : cardType.name())
                .param("cardAmount", String.valueOf(amount))
                .param("cardNum", cardNum)
                .param("cardPass", cardPass);
        HttpRequestQueue.getInstance().enqueue(request);
    }
}
