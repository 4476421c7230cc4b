/*
 * Shows a payment order's details with its QR code and keeps a status poller tied to the screen's
 * lifecycle. onCreate reads the order and poll interval from the launching Intent. If no order id
 * is found, it reports a failure to the session's pay callback and finishes. Otherwise it builds
 * an OrderStatusPoller on a Handler bound to the main thread and queues a GET for the QR code
 * image, whose callback receives this activity. Views are filled only when a poller exists, and
 * the lifecycle then calls the poller's a() on start, b() on stop and c() on destroy.
 */
package com.belnevik.sdk.kpay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.callback.PayCallback;
import com.belnevik.sdk.kpay.http.HttpRequest;
import com.belnevik.sdk.kpay.http.HttpRequestQueue;
import com.belnevik.sdk.kpay.model.order.PayOrder;
import com.belnevik.sdk.kpay.poll.OrderStatusPoller;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class QRCodeScanActivity extends KpayBaseActivity {
    /**
     * Extra names the launcher must use for the serialized PayOrder and for the poll interval in
     * milliseconds.
     */
    public static String orderExtraKey = "order";
    public static String retryMsExtraKey = "retryMs";

    private PayOrder order;
    private long retryIntervalMs;
    private TextView payHintsText;
    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView orderTypeText;
    private TextView channelNameText;
    private TextView amountText;
    /**
     * Package-private, unlike the other views, so code in this package can reach the image view.
     */
    ImageView qrCodeImage;

    private Handler handler;
    private OrderStatusPoller poller;

    private void loadOrderFromIntent() {
        Intent intent = getIntent();
        try {
            order = (PayOrder) intent.getSerializableExtra(orderExtraKey);
            // When the extra is absent, the interval defaults to 10000 ms; if the order extra
            // throws first, order stays null and the invalid-order branch below handles it.
            retryIntervalMs = intent.getLongExtra(retryMsExtraKey, 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reports the failure with an empty order id only if a callback is registered, then
        // finishes so populateViews never touches the null order.
        if (order == null || TextUtils.isEmpty(order.getOrderId())) {
            PayCallback payCallback = KpaySdk.getSession().getPayCallback();
            if (payCallback != null) {
                payCallback.onPayFailed("", -10002, "订单号无效");
            }

            finish();
        } else {
            handler = new Handler();
            // Polls the order status for up to 10 minutes
            poller = new OrderStatusPoller(this, handler, order.getOrderId(), 10 * 60 * 1000, retryIntervalMs);
            // Passes this activity to the callback so the downloaded image can be applied to it
            // once the shared queue gets a response.
            HttpRequest requestQRCodeImageRequest = new HttpRequest(order.getQrCodeUrl(), "GET", new QRCodeImageCallback(this));
            HttpRequestQueue.getInstance().enqueue(requestQRCodeImageRequest);
        }
    }

    private void populateViews() {
        initTitleBar();
        setTitleText("家长代付");

        // A non-empty configured title replaces the default title set just before.
        String extraHint = KpaySdk.getConfig().getPayTitle();
        if (!TextUtils.isEmpty(extraHint)) {
            setTitleText(extraHint);
        }

        amountText = (TextView) findViewById(R.id.amount_textview);
        payHintsText = (TextView)findViewById(R.id.pay_hints);
        orderIdText = (TextView) findViewById(R.id.orderId);
        orderTimeText = (TextView) findViewById(R.id.orderTime);
        orderTypeText = (TextView) findViewById(R.id.orderType);
        channelNameText = (TextView) findViewById(R.id.channel_name);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_imageview);
        // Rounds to two decimals, e.g. an amount of 12.5 shows as "12.50" followed by the unit
        // suffix.
        amountText.setText(String.format("%.2f", order.getAmount()) + "元");
        orderIdText.setText(order.getOrderId());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        orderTimeText.setText(dateFormat.format(order.getOrderTime()));
        orderTypeText.setText(order.getOrderType());

        // Starts from the order type text, and each known pay type code replaces it; an unlisted
        // code such as 99 keeps the order type.
        String channelName = order.getOrderType();
        switch (order.getPayType()) {
            case 11:
                channelName = "QQ钱包";
                break;
            case 12:
                channelName = "支付宝";
                break;
            case 13:
                channelName = "微信";
                break;
            case 1:
                channelName = "微信或支付宝";
                break;
            default:
                break;
        }
        channelNameText.setText(channelName);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        channelNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        payHintsText.setText("使用" + channelName +"扫码支付");
    }

    @Override
    public void onBackPressed() {
        // Reports the cancellation with the order id before default back handling closes the
        // activity.
        PayCallback payCalback = KpaySdk.getSession().getPayCallback();
        if (payCalback != null) {
            payCalback.onPayCancelled(order.getOrderId());
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpay_activity_qrcode);

        loadOrderFromIntent();
        // No poller means the order was invalid and the activity is finishing
        if (poller != null) {
            populateViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and clearing ensure c() runs at most once per poller.
        if (poller != null) {
            poller.c();
            poller = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with poller.b() in onStop, so a() and b() bracket each visible period.
        poller.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        poller.b();
    }
}
