/*
 * Turns a push message into one Intent and starts it. handle() asks toIntent() for the Intent and
 * does nothing when it gets null. toIntent() tries the message's after_open kinds in order
 * (activity, URL, custom product list) and otherwise falls back to the app's launch Intent. The
 * custom case decodes the products through parseProducts() and hands the list to the dialog under
 * INTENT_PUSH_MSG_PARAM.
 */
package com.duowan.mcbox.zaltalix.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duowan.mcbox.mconline.ui.dialog.ProductPushDialogActivity;
import com.duowan.mcbox.zaltalix.bean.ProductPushMsgInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Opens what a tapped push message names: the app, one of its screens (with the message's extras),
 * a web page, or, for a custom message listing products the player received (a JSON array of
 * {name, count}), the products dialog.
 */
public class PushMessageHandler {

    /**
     * Extra key under which the products dialog receives the parsed product list.
     */
    public static final String INTENT_PUSH_MSG_PARAM = "INTENT_PUSH_MSG_PARAM";

    public static void handle(Context context, UMessage msg) {
        Intent intent = toIntent(context, msg);
        if (intent == null) {
            return;
        }
        // Android refuses to start an activity from a context that is not an Activity unless the
        // Intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null when the message names nothing that can be opened.
     */
    static Intent toIntent(Context context, UMessage msg) {
        // An empty activity name or URL falls past its case, so such a message opens the app
        // instead.
        if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(msg.after_open) && !msg.activity.isEmpty()) {
            Intent intent = new Intent().setClassName(context, msg.activity);
            // Every extra goes across as a string extra with its key unchanged.
            for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            return intent;
        }
        if (UMessage.NOTIFICATION_GO_URL.equals(msg.after_open) && !msg.url.isEmpty()) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        }
        if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
            ArrayList<ProductPushMsgInfo> products = parseProducts(msg.custom);
            // A parse failure and an empty array both open nothing.
            if (products == null || products.isEmpty()) {
                return null;
            }
            return new Intent(context, ProductPushDialogActivity.class)
                    .putExtra(INTENT_PUSH_MSG_PARAM, products);
        }
        // getLaunchIntentForPackage can give null, and handle() then starts nothing.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static ArrayList<ProductPushMsgInfo> parseProducts(String custom) {
        try {
            // A malformed array ends in the catch below and yields null, which toIntent() treats
            // like an empty list.
            return new Gson().fromJson(custom, new TypeToken<ArrayList<ProductPushMsgInfo>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
