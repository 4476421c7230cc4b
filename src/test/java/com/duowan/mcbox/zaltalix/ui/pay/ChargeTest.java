/*
 * Drives the wallet and charge screens against StandIns. servers adds one charge package (id 1,
 * priced 10.0) and item 502 (priced 300), and every test first waits for a login through Payments.
 * openCharge builds ChargeActivity and waits until its grid holds two cells: the package and a
 * custom-amount cell. The card test walks through the whole chain. It settles the order on
 * StandIns in between, then sees the result screen and the wallet update. filled, collect and
 * rowText find the record ListViews in a screen and read their first row without any layout.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.clickItem;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.activity.CardPayActivity;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Wallet and charge: the wallet screen, the charge screen and its rules, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // This package is index 0 of the charge grid, and it shows "10.00" when picked in the QQ
        // wallet test.
        StandIns.api.pay.addChargePackage(1, "1000盒币", 10.0);
        // Item 502 is what the records test spends on, and its name and price 300 are what the
        // spending row must show.
        StandIns.api.pay.addItem(502, "红蓝大战解锁", 300);
    }

    @Before
    public void login() {
        Payments.awaitLogin();
    }

    /**
     * Two cells are expected: the one package added in servers, then a custom-amount cell at index
     * 1. Adding another package would shift the custom cell and break every count here.
     */
    private static ChargeActivity openCharge(Intent intent) {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        GridView grid = (GridView) charge.findViewById(R.id.gv_charge_products);
        StandIns.waitFor("the packages", 10000, () -> grid.getAdapter().getCount() == 2);
        return charge;
    }

    @Test
    public void cardChargeStaysUnpaidUntilTheProviderIsPaid() {
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The balance must still be 0 here, so this test relies on no earlier charge having been
        // settled for this uid.
        assertEquals("0", text(wallet, R.id.tv_account));
        wallet.findViewById(R.id.bt_charge).performClick();
        ChargeActivity charge = openCharge(awaitStarted(wallet, ChargeActivity.class));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.bt_charge_by_card).getVisibility());

        charge.findViewById(R.id.bt_charge_by_card).performClick();
        ActivityController<CardPayActivity> card = Robolectric.buildActivity(CardPayActivity.class,
                awaitStarted(charge, CardPayActivity.class)).setup();
        // Value cell 0 decides the charged amount; the later assertions expect it to credit 800
        // coins.
        clickItem(card.get().findViewById(R.id.value_gridview), 0);
        ((EditText) card.get().findViewById(R.id.card_num_edit)).setText("1234567890");
        ((EditText) card.get().findViewById(R.id.card_pass_edit)).setText("secret");
        card.get().findViewById(R.id.pay_button).performClick();
        StandIns.waitFor("the card to be taken", 10000, () -> card.get().isFinishing());
        // The card activity is destroyed once it finishes, so it does not linger into the rest of
        // the flow.
        card.destroy();

        Intent resultIntent = awaitStarted(charge, PayResultActivity.class);
        // Status 1 is what the charge screen passes to the result screen after a card submission.
        assertEquals(1, resultIntent.getIntExtra("status", 0));
        ActivityController<PayResultActivity> result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup();
        StandIns.waitFor("the pending state", 10000, () -> text(result.get(), R.id.tv_text).equals("充值请求提交成功"));
        // Submitting the card credits nothing. The balance changes only when the order is settled
        // below.
        assertEquals(0, StandIns.api.pay.balanceOf(Payments.uid()), 0);

        // settle returns true when the order was found and paid. After that the result screen,
        // still polling, moves from the pending text to the success text.
        assertTrue(StandIns.api.pay.settle(StandIns.api.pay.latestOrder()));
        StandIns.waitFor("the success state", 15000, () -> text(result.get(), R.id.tv_text).equals("恭喜你，充值成功！"));
        assertEquals("800盒币", text(result.get(), R.id.tv_amount));

        result.get().findViewById(R.id.btn).performClick();
        // The wallet shows the new balance of 800 only after the result screen's button is
        // pressed.
        StandIns.waitFor("the wallet's new balance", 10000, () -> text(wallet, R.id.tv_account).equals("800"));
        result.destroy();
    }

    @Test
    public void customAmountMustBeGivenAndAtLeastOneHundredCoins() {
        ChargeActivity charge = openCharge(new Intent());
        charge.findViewById(R.id.bt_charge).performClick();
        // Charging with nothing picked only shows a toast and starts nothing.
        assertEquals("请选择充值套餐", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) charge.findViewById(R.id.gv_charge_products);
        // clickItem hands back the clicked cell's view, so the custom cell's own amount field can
        // be filled in.
        View custom = clickItem(grid, 1);
        ((EditText) custom.findViewById(R.id.et_amount)).setText("50");
        // 50 coins show as 0.50. This matches the package above, where 1000 coins cost 10.00, so
        // 100 coins make one unit.
        assertEquals("0.50", text(charge, R.id.tv_rmb_amount));
        charge.findViewById(R.id.bt_charge).performClick();
        assertEquals("单次充值不能少于100盒币", ShadowToast.getTextOfLatestToast());
        // The amount check runs before any channel dialog opens, so no dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void qqWalletWithoutTheQqAppEndsAsNotPaid() {
        ChargeActivity charge = openCharge(new Intent());
        clickItem((GridView) charge.findViewById(R.id.gv_charge_products), 0);
        assertEquals("10.00", text(charge, R.id.tv_rmb_amount));
        charge.findViewById(R.id.bt_charge).performClick();

        // A valid pick opens a dialog listing three channels, and the QQ wallet is the third.
        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.lv_channels);
        assertEquals(3, channels.getAdapter().getCount());
        assertEquals("QQ钱包", channels.getAdapter().getItem(2));
        clickItem(channels, 2);

        Intent resultIntent = awaitStarted(charge, PayResultActivity.class);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup().get();
        assertEquals("充值失败", text(result, R.id.tv_text));
        // Under Robolectric the QQ app is not installed, so the result screen shows a failure
        // right away without any order being paid.
        assertEquals("QQ没有安装", text(result, R.id.tv_fail_info));
    }

    @Test
    public void recordsListPaidAndUnpaidChargesAndTheSpending() {
        // A settled charge of 10 should list as 1000 coins completed. An order of 2 is created but
        // never paid, so it should list as 200 coins unpaid.
        Payments.chargeAndSettle(10);
        PayApi.createOrder(PayApi.ORDER_AMOUNT, 2, 0, 0, 0).toBlocking().single();
        assertEquals(200, PayApi.consume(502, 1).toBlocking().single().code);

        ChargeHistoryListActivity charges = Robolectric.buildActivity(ChargeHistoryListActivity.class,
                new Intent().putExtra("page", 1)).setup().get();
        List<ListView> lists = new ArrayList<>();
        // The charge screen has two pages, each with an lv_records list. The wait ends only once
        // each list holds exactly its one record.
        StandIns.waitFor("both charge lists", 10000, () -> filled(charges, lists) == 2);
        Set<String> rows = new HashSet<>();
        for (ListView list : lists) {
            rows.add(rowText(list, R.id.tv_name) + " " + rowText(list, R.id.tv_status));
        }
        // Comparing sets keeps the assertion from depending on which page's list was found first.
        assertEquals(new HashSet<>(Arrays.asList("1000盒币 已完成", "200盒币 未支付")), rows);

        ConsumeHistoryListActivity spending = Robolectric.buildActivity(ConsumeHistoryListActivity.class).setup().get();
        List<ListView> spent = new ArrayList<>();
        StandIns.waitFor("the spending list", 10000, () -> filled(spending, spent) == 1);
        assertEquals("红蓝大战解锁", rowText(spent.get(0), R.id.tv_name));
        assertEquals("300盒币", rowText(spent.get(0), R.id.tv_amount));
    }

    @Test
    public void loadingScreenIgnoresBackAndClosesWhenThePayStepEnds() {
        PayLoadingActivity loading = Robolectric.buildActivity(PayLoadingActivity.class,
                new Intent().putExtra("msg", "正在生成订单…")).setup().get();
        assertEquals("正在生成订单…", text(loading, R.id.tv_msg));
        // Back is sent straight to onKeyDown, and the screen must not finish on it.
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isFinishing());
        EventBusHelper.post(new PayEvent.PayFinished());
        // The assertion follows the post with no waiting, so the loading screen finishes during
        // the post call itself.
        assertTrue(loading.isFinishing());
    }

    /** Collects the record lists of the screen that hold a row, in the order of the pages. */
    private static int filled(Activity activity, List<ListView> out) {
        out.clear();
        collect(activity.getWindow().getDecorView(), out);
        out.removeIf(list -> list.getAdapter() == null || list.getAdapter().getCount() != 1);
        return out.size();
    }

    /**
     * Depth-first in child order. A matching ListView is not searched further, and other ListViews
     * are descended into like any ViewGroup.
     */
    private static void collect(View view, List<ListView> out) {
        if (view instanceof ListView && view.getId() == R.id.lv_records) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String rowText(ListView list, int id) {
        // The row is built straight from the adapter with no recycled view, so the text can be
        // read even if the list was never laid out.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
