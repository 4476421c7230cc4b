/*
 * Builds an explicit Intent that names the pay activity by class name, puts the item, price and
 * labels in as extras, and starts the activity in a new task.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.content.Context;
import android.content.Intent;

/**
 * Payment from the overlay: opens the lobby's pay screen (by name, as it belongs to the main
 * app) for one item, to be paid in box coins.
 */
public class PayHelper {

    public static void showPayDialog(Context context, int propsId, String name, int count, double payment,
                                     String orderInfo, String orderExtra, String label, String tipPrefix,
                                     boolean vipDiscount, String extMsg, String targetUser) {
        Intent intent = new Intent();
        // setClassName(Context, String) takes the package name from the context, so the activity
        // has to be in this application's package.
        intent.setClassName(context, "com.duowan.mcbox.zaltalix.ui.pay.PayActivity");
        intent.putExtra("payment", payment);
        intent.putExtra("name", name);
        intent.putExtra("propsId", propsId);
        intent.putExtra("count", count);
        intent.putExtra("label", label);
        intent.putExtra("tip_prefix", tipPrefix);
        // priceBeforeDiscount gets the same value as payment; the discount flag is passed
        // separately as vipDiscount.
        intent.putExtra("priceBeforeDiscount", payment);
        intent.putExtra("vipDiscount", vipDiscount);
        // Every payment started here is marked as an in-game payment.
        intent.putExtra("inGamePayment", true);
        intent.putExtra("extMsg", extMsg);
        intent.putExtra("targetUser", targetUser);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
