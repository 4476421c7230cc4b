/*
 * Static helpers that the pay and store tests share: awaiting the visitor login, buying coins
 * through the app's own order and settling it on the StandIns pay server, finding a screen that an
 * activity started, reading a view's text, clicking a list row and finding a web view in a layout
 * built in code. Every wait goes through StandIns.waitFor with its own timeout.
 */
package com.duowan.mcbox.zaltalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.callback.PayCallbacks;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.PayApi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the pay tests: the visitor login, coins for the account, started screens. */
public final class Payments {
    private Payments() {
    }

    /** Waits for the start's visitor login, and clears listeners a screen of an earlier test left. */
    public static void awaitLogin() {
        // The cast picks the listener overload of set for the null; clearing it first keeps a pay
        // result of this test from reaching a screen of an earlier one.
        PayCallbacks.set((PayResultListener) null);
        StandIns.waitFor("the visitor login", 15000,
                () -> AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getToken() != null);
    }

    /** Buys coins for the account through the app's own order, which the test then settles. */
    public static void chargeAndSettle(double yuan) {
        // toBlocking().single() holds this thread until the order call emits its one result, whose
        // data is the order id; the three trailing arguments are passed as 0.
        String orderId = PayApi.createOrder(PayApi.ORDER_AMOUNT, yuan, 0, 0, 0).toBlocking().single().data;
        // The order is paid only once the pay server settles it; false is turned into a failure
        // that names the order.
        if (!StandIns.api.pay.settle(orderId)) {
            throw new AssertionError("order " + orderId + " was not settled");
        }
    }

    public static long uid() {
        return AccountManager.getInstance().getUserId();
    }

    /** Waits until the activity has started a screen of that class, and answers its intent. */
    public static Intent awaitStarted(Activity from, Class<?> screen) {
        List<Intent> seen = new ArrayList<>();
        // A one-element array so that the lambda can set the match it finds.
        Intent[] found = new Intent[1];
        StandIns.waitFor(screen.getSimpleName() + " to start", 10000, () -> {
            // Drains every intent started so far; each is taken off the shadow's queue, so intents
            // for other screens are gone for later callers. When several match, the last one wins.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                seen.add(next);
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list or grid, as the user does. */
    public static View clickItem(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a new row; performItemClick then calls the
        // list's item listener with that row and the adapter's item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    /** The web view of a screen that builds its layout in code. */
    public static WebView findWebView(Activity activity) {
        // Breadth-first from the decor view, so the web view nearest the top of the tree is
        // returned; AssertionError when there is none.
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no web view");
    }
}
