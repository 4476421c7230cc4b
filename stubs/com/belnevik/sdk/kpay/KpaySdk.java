/*
 * Stand-in for the KPay SDK (com.belnevik.sdk.kpay, the payment provider's in-house SDK, which no
 * registry serves). It talks to the provider over HTTP at the stand-in HTTP server's /kpay routes
 * (the base is the setting lobby.api.url, as for the app's own API), and starts the SDK's screens
 * (com.belnevik.sdk.kpay.activity: the pay page, its web and QR code pages, card payments and QQ
 * Wallet's answer), which are the app's own code. It takes no money: the provider answers every
 * order unpaid until a test settles it on the stand-in server.
 */
package com.belnevik.sdk.kpay;

import com.belnevik.sdk.kpay.callback.PayCallback;
import com.belnevik.sdk.kpay.callback.PayCallbacks;
import com.belnevik.sdk.kpay.listener.PayResultListener;

import java.util.HashMap;
import java.util.Map;

public final class KpaySdk {
    private static final KpaySdk instance = new KpaySdk();
    private static final Config config = new Config();
    private static final Session session = new Session();
    private static final PayManager payManager = new PayManager();
    private static final CardPayManager cardPayManager = new CardPayManager();

    private KpaySdk() {
    }

    public static KpaySdk getInstance() {
        return instance;
    }

    public static Config getConfig() {
        return config;
    }

    /** A value of the SDK's configuration, such as "qqAppId"; null when it is not set. */
    public static Object getConfig(String key) {
        return config.values.get(key);
    }

    public static PayManager getPayManager() {
        return payManager;
    }

    public static CardPayManager getCardPayManager() {
        return cardPayManager;
    }

    public static Session getSession() {
        return session;
    }

    public boolean isServiceAvailable() {
        return config.isAvailable();
    }

    /**
     * Where the result of a payment goes: to the SDK screen that is open and has set its listener
     * (it hands the result on when it closes), else to the app's listener.
     */
    public PayResultListener getPayResultListener() {
        PayResultListener screen = PayCallbacks.getResultListener();
        return screen != null ? screen : payManager.resultListener;
    }

    /** The cashier screen starts a payment: the provider's channels are fetched for it. */
    public void startPayment() {
        payManager.refreshChannels(null);
    }

    static String providerUrl(String path) {
        return System.getProperty("lobby.api.url", "http://api.example") + "/kpay/" + path;
    }

    public static final class Config {
        final Map<String, Object> values = new HashMap<>();

        Config() {
            // The app id the app registers with QQ Wallet (a placeholder, as the share app ids).
            values.put("qqAppId", "kpay_qq_app");
        }

        /** The pay service is up; the stand-in provider has no maintenance. */
        public boolean isAvailable() {
            return true;
        }

        /** A title that replaces the QR-code screen's own; none is configured. */
        public String getPayTitle() {
            return (String) values.get("payTitle");
        }
    }

    public static final class Session {
        Session() {
        }

        /** The failure and cancel callbacks of the payment in progress, or null when none listens. */
        public PayCallback getPayCallback() {
            final PayResultListener listener = instance.getPayResultListener();
            if (listener == null) {
                return null;
            }
            return new PayCallback() {
                @Override
                public void onPayFailed(String orderId, int code, String msg) {
                    listener.onError(orderId, code, msg);
                }

                @Override
                public void onPayCancelled(String orderId) {
                    listener.onCancel(orderId);
                }
            };
        }
    }
}
