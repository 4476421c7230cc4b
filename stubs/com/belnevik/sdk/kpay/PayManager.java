// Stand-in for the KPay SDK (not served): pays an order through the channel the app picked. It
// asks the provider to take the order (POST /kpay/pay) and opens what the provider answers: its
// web page (PayWebViewActivity) or its QR code (QRCodeScanActivity). QQ Wallet hands over to the
// QQ app, which answers through QQWalletCallbackActivity; without the app the payment fails. An
// order that names no channel opens the SDK's own cashier (its PayActivity).
package com.belnevik.sdk.kpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.belnevik.sdk.kpay.activity.QRCodeScanActivity;
import com.belnevik.sdk.kpay.http.HttpRequest;
import com.belnevik.sdk.kpay.http.HttpRequestQueue;
import com.belnevik.sdk.kpay.listener.ChannelListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.CardPayChannel;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayOrder;
import com.belnevik.sdk.kpay.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PayManager {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    ChannelListener channelListener;
    PayResultListener resultListener;
    private final List<PayChannel> channels = new ArrayList<>();

    PayManager() {
    }

    public void setChannelListener(ChannelListener listener) {
        channelListener = listener;
    }

    public void setPayResultListener(PayResultListener listener) {
        resultListener = listener;
    }

    /** Asks the provider for its channels; the channel listener hears them on the main thread. */
    public void loadChannels() {
        refreshChannels(channelListener);
    }

    /** The channels of the provider's last answer. */
    public synchronized List<PayChannel> getChannels() {
        return new ArrayList<>(channels);
    }

    void refreshChannels(final ChannelListener listener) {
        HttpRequestQueue.getInstance().enqueue(new HttpRequest(KpaySdk.providerUrl("channels"), "GET", new HttpRequest.Callback() {
            @Override
            public void onResponse(int status, byte[] body) {
                try {
                    JSONObject answer = json(body);
                    if (status != 200 || answer.optInt("code") != 200) {
                        throw new JSONException("code " + answer.optInt("code", status));
                    }
                    List<PayChannel> payTypes = new ArrayList<>();
                    JSONArray online = answer.getJSONArray("payTypes");
                    for (int i = 0; i < online.length(); i++) {
                        JSONObject c = online.getJSONObject(i);
                        payTypes.add(new PayChannel(c.getString("channelId"), c.getInt("channelType"), c.getString("name"), c.optDouble("balance", 0)));
                    }
                    List<CardChannel> cards = new ArrayList<>();
                    JSONArray cardList = answer.getJSONArray("cards");
                    for (int i = 0; i < cardList.length(); i++) {
                        JSONObject c = cardList.getJSONObject(i);
                        List<Integer> values = new ArrayList<>();
                        JSONArray v = c.getJSONArray("values");
                        for (int j = 0; j < v.length(); j++) {
                            values.add(v.getInt(j));
                        }
                        cards.add(new CardChannel(c.getString("channelId"), c.getString("name"),
                                CardPayChannel.CardType.valueOf(c.getString("cardType")), c.getInt("rate"), values));
                    }
                    synchronized (PayManager.this) {
                        channels.clear();
                        channels.addAll(payTypes);
                    }
                    if (listener != null) {
                        listener.onChannelsLoaded(payTypes, cards);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(status, "获取支付渠道失败");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(-1, "网络错误，获取支付渠道失败");
                }
            }
        }));
    }

    /** Pays the order through its channel; the pay result listener hears how it ends. */
    public void pay(final Activity activity, final PayOrder order) {
        if (TextUtils.isEmpty(order.getChannelId())) {
            Intent cashier = new Intent(activity, com.belnevik.sdk.kpay.activity.PayActivity.class);
            cashier.putExtra("product", new Product(order.getSubject(), order.getAmount(), null));
            cashier.putExtra("orderId", order.getOrderId());
            activity.startActivity(cashier);
            return;
        }
        if (order.getChannelType() == PayChannel.TYPE_QQ_WALLET && !isInstalled(activity, QQ_PACKAGE)) {
            notifyError(order.getOrderId(), -10003, "QQ没有安装");
            return;
        }
        HttpRequest request = new HttpRequest(KpaySdk.providerUrl("pay"), "POST", new HttpRequest.Callback() {
            @Override
            public void onResponse(int status, byte[] body) {
                try {
                    JSONObject answer = json(body);
                    if (answer.optInt("code") != 200) {
                        notifyError(order.getOrderId(), answer.optInt("code", status), "下单失败");
                        return;
                    }
                    open(activity, order, answer);
                } catch (JSONException e) {
                    notifyError(order.getOrderId(), status, "下单失败");
                }
            }

            @Override
            public void onFailure(String message) {
                notifyError(order.getOrderId(), -10001, "下单失败");
            }
        });
        request.param("orderId", order.getOrderId())
                .param("channelId", order.getChannelId())
                .param("amount", String.valueOf(order.getAmount()))
                .param("subject", order.getSubject());
        HttpRequestQueue.getInstance().enqueue(request);
    }

    private void open(Activity activity, PayOrder order, JSONObject answer) throws JSONException {
        switch (order.getChannelType()) {
            case PayChannel.TYPE_QRCODE: {
                com.belnevik.sdk.kpay.model.order.PayOrder qrOrder = new com.belnevik.sdk.kpay.model.order.PayOrder();
                qrOrder.setOrderId(order.getOrderId());
                qrOrder.setAmount(order.getAmount());
                qrOrder.setChannelId(order.getChannelId());
                qrOrder.setChannelType(order.getChannelType());
                qrOrder.setSubject(order.getSubject());
                qrOrder.setQrCodeUrl(answer.getString("qrCodeUrl"));
                qrOrder.setOrderTime(answer.getLong("orderTime"));
                qrOrder.setOrderType(answer.getString("orderType"));
                qrOrder.setPayType(answer.getInt("payType"));
                Intent intent = new Intent(activity, QRCodeScanActivity.class);
                intent.putExtra(QRCodeScanActivity.orderExtraKey, qrOrder);
                intent.putExtra(QRCodeScanActivity.retryMsExtraKey, answer.optLong("retryMs", 3000));
                activity.startActivity(intent);
                break;
            }
            case PayChannel.TYPE_QQ_WALLET: {
                // The QQ app pays and calls back the app's QQWalletCallbackActivity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(answer.getString("url")));
                intent.setPackage(QQ_PACKAGE);
                activity.startActivity(intent);
                break;
            }
            default: {
                Intent intent = new Intent(activity, PayWebViewActivity.class);
                intent.putExtra("URL", answer.getString("url"));
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("retryMs", answer.optLong("retryMs", 3000));
                activity.startActivity(intent);
                break;
            }
        }
    }

    static void notifyError(String orderId, int code, String msg) {
        PayResultListener listener = KpaySdk.getInstance().getPayResultListener();
        if (listener != null) {
            listener.onError(orderId, code, msg);
        }
    }

    static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }
}
