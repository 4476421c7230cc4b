// Stand-in for the KPay SDK (not served): asks the provider how an order stands (GET /kpay/order)
// every intervalMs until it is paid or timeoutMs have gone by (paused time not counted twice: the
// clock starts at the first start()). Paid: the pay result listener hears success; out of time:
// it hears pending. Either way the screen that polls is closed.
package com.belnevik.sdk.kpay.task;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.http.HttpRequest;
import com.belnevik.sdk.kpay.http.HttpRequestQueue;
import com.belnevik.sdk.kpay.listener.PayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OrderStatusPoller {
    private final Activity activity;
    private final Handler handler;
    private final String orderId;
    private final long timeoutMs;
    private final long intervalMs;
    private long startedAt = -1;
    private boolean running;
    private boolean done;

    private final Runnable poll = this::poll;

    public OrderStatusPoller(Activity activity, Handler handler, String orderId, long timeoutMs, long intervalMs) {
        this.activity = activity;
        this.handler = handler;
        this.orderId = orderId;
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
    }

    public void start() {
        if (running || done) {
            return;
        }
        running = true;
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        handler.post(poll);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
    }

    private void poll() {
        if (!running) {
            return;
        }
        String url;
        try {
            url = System.getProperty("lobby.api.url", "http://api.example") + "/kpay/order?orderId="
                    + URLEncoder.encode(orderId, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        HttpRequestQueue.getInstance().enqueue(new HttpRequest(url, "GET", new HttpRequest.Callback() {
            @Override
            public void onResponse(int status, byte[] body) {
                boolean paid = false;
                try {
                    paid = new JSONObject(new String(body, StandardCharsets.UTF_8)).optInt("status") == 1;
                } catch (JSONException e) {
                    // An answer that is not JSON counts as not paid yet.
                }
                next(paid);
            }

            @Override
            public void onFailure(String message) {
                next(false);
            }
        }));
    }

    private void next(boolean paid) {
        if (!running) {
            return;
        }
        PayResultListener listener = KpaySdk.getInstance().getPayResultListener();
        if (paid || SystemClock.uptimeMillis() - startedAt >= timeoutMs) {
            stop();
            done = true;
            if (listener != null) {
                if (paid) {
                    listener.onSuccess(orderId);
                } else {
                    listener.onPending(orderId);
                }
            }
            activity.finish();
        } else {
            handler.postDelayed(poll, intervalMs);
        }
    }
}
