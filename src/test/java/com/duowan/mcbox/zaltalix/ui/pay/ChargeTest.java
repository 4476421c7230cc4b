package com.duowan.mcbox.zaltalix.ui.pay;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.clickItem;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belnevik.sdk.kpay.activity.CardPayActivity;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;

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

/** F1, wallet and charge: the wallet screen, the charge screen and its rules, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.pay.addChargePackage(1, "1000盒币", 10.0);
    }

    @Before
    public void login() {
        Payments.awaitLogin();
    }

    private static ChargeActivity openCharge(Intent intent) {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        GridView grid = (GridView) charge.findViewById(R.id.gv_charge_products);
        StandIns.waitFor("the packages", 10000, () -> grid.getAdapter().getCount() == 2);
        return charge;
    }

    @Test
    public void cardChargeStaysUnpaidUntilTheProviderIsPaid() {
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("0", text(wallet, R.id.tv_account));
        wallet.findViewById(R.id.bt_charge).performClick();
        ChargeActivity charge = openCharge(awaitStarted(wallet, ChargeActivity.class));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.bt_charge_by_card).getVisibility());

        charge.findViewById(R.id.bt_charge_by_card).performClick();
        ActivityController<CardPayActivity> card = Robolectric.buildActivity(CardPayActivity.class,
                awaitStarted(charge, CardPayActivity.class)).setup();
        clickItem(card.get().findViewById(R.id.value_gridview), 0);
        ((EditText) card.get().findViewById(R.id.card_num_edit)).setText("1234567890");
        ((EditText) card.get().findViewById(R.id.card_pass_edit)).setText("secret");
        card.get().findViewById(R.id.pay_button).performClick();
        StandIns.waitFor("the card to be taken", 10000, () -> card.get().isFinishing());
        card.destroy();

        Intent resultIntent = awaitStarted(charge, PayResultActivity.class);
        assertEquals(1, resultIntent.getIntExtra("status", 0));
        ActivityController<PayResultActivity> result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup();
        StandIns.waitFor("the pending state", 10000, () -> text(result.get(), R.id.tv_text).equals("充值请求提交成功"));
        assertEquals(0, StandIns.api.pay.balanceOf(Payments.uid()), 0);

        assertTrue(StandIns.api.pay.settle(StandIns.api.pay.latestOrder()));
        StandIns.waitFor("the success state", 15000, () -> text(result.get(), R.id.tv_text).equals("恭喜你，充值成功！"));
        assertEquals("800盒币", text(result.get(), R.id.tv_amount));

        result.get().findViewById(R.id.btn).performClick();
        StandIns.waitFor("the wallet's new balance", 10000, () -> text(wallet, R.id.tv_account).equals("800"));
        result.destroy();
    }

    @Test
    public void customAmountMustBeGivenAndAtLeastOneHundredCoins() {
        ChargeActivity charge = openCharge(new Intent());
        charge.findViewById(R.id.bt_charge).performClick();
        assertEquals("请选择充值套餐", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) charge.findViewById(R.id.gv_charge_products);
        View custom = clickItem(grid, 1);
        ((EditText) custom.findViewById(R.id.et_amount)).setText("50");
        assertEquals("0.50", text(charge, R.id.tv_rmb_amount));
        charge.findViewById(R.id.bt_charge).performClick();
        assertEquals("单次充值不能少于100盒币", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void qqWalletWithoutTheQqAppEndsAsNotPaid() {
        ChargeActivity charge = openCharge(new Intent());
        clickItem((GridView) charge.findViewById(R.id.gv_charge_products), 0);
        assertEquals("10.00", text(charge, R.id.tv_rmb_amount));
        charge.findViewById(R.id.bt_charge).performClick();

        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.lv_channels);
        assertEquals(3, channels.getAdapter().getCount());
        assertEquals("QQ钱包", channels.getAdapter().getItem(2));
        clickItem(channels, 2);

        Intent resultIntent = awaitStarted(charge, PayResultActivity.class);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, resultIntent).setup().get();
        assertEquals("充值失败", text(result, R.id.tv_text));
        assertEquals("QQ没有安装", text(result, R.id.tv_fail_info));
    }
}
