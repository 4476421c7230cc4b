/*
 * Tests buying an item from the balance through PayActivity, and what PayActivity and
 * AutoChargePayActivity do when the balance falls short. Each test instance registers with
 * EventBusHelper after logging in and records consume, user-info and order-finished events in
 * arrival order. The assertions then read them by position. buy builds the intent PayActivity
 * expects, for a price in coins. The auto-charge test settles its order on StandIns and then fakes
 * the payment page's success redirect.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.clickItem;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.belnevik.sdk.kpay.activity.PayWebViewActivity;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.event.PayEvent;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Spending the balance on an item, and the charge it offers when the balance is short. */
@RunWith(RobolectricTestRunner.class)
public class SpendTest {
    /**
     * The item id is added in servers, passed in the buy extras and expected back in the event
     * values and the charge intent.
     */
    private static final int MAP_PACKAGE = 501;
    /**
     * JUnit makes a new instance per test, so every test starts with an empty list. The indices
     * used below count only that test's events.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.pay.addItem(MAP_PACKAGE, "城堡地图包", 300);
    }

    @Before
    public void login() {
        Payments.awaitLogin();
        // Registration follows the login, so events from the login itself are not recorded.
        EventBusHelper.register(this);
    }

    @After
    public void stopListening() {
        // Without unregistering, the old test instance would keep receiving events during later
        // tests.
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onConsumed(ConsumeResultEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onUserInfo(UserInfoUpdateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onOrderFinished(PayEvent.OrderFinished event) {
        events.add(event);
    }

    /**
     * The price is cast to double so the "payment" extra is stored as a double. Intent getters are
     * typed, and getDoubleExtra on an int extra returns the default.
     */
    private static Intent buy(int payment) {
        return new Intent().putExtra("payment", (double) payment).putExtra("name", "城堡地图包")
                .putExtra("propsId", MAP_PACKAGE).putExtra("count", 1).putExtra("label", "tg_map_package")
                .putExtra("tip_prefix", "解锁地图包“城堡地图包”");
    }

    @Test
    public void spendingTakesTheItemsPriceFromTheBalance() {
        Payments.chargeAndSettle(5);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, buy(300)).setup().get();
        // The title switches to the confirm text only once the balance has loaded and covers the
        // price.
        StandIns.waitFor("the balance", 10000, () -> text(pay, R.id.tv_title).equals("消费确认"));
        pay.findViewById(R.id.bt_confirm).performClick();

        StandIns.waitFor("the purchase", 10000, () -> !events.isEmpty());
        ConsumeResultEvent result = (ConsumeResultEvent) events.get(0);
        assertEquals(200, result.code);
        assertEquals(MAP_PACKAGE, result.value);
        assertTrue(pay.isFinishing());
        // A charge of 5 followed by spending 300 is expected to leave 200, so the charge has to
        // credit 500. This also assumes the balance was 0 before the test.
        assertEquals(200, StandIns.api.pay.balanceOf(Payments.uid()), 0);
        // The account's info is fetched again after the purchase, with the new balance.
        StandIns.waitFor("the account's info", 10000, () -> events.size() == 2);
        assertEquals(200, ((UserInfoUpdateEvent) events.get(1)).userInfo.getBalance(), 0);
    }

    @Test
    public void shortBalanceOffersAChargeOfAtLeastOneHundredCoins() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, buy(30)).setup().get();
        // With a price of 30 and no charge made in this test, the balance is expected to fall
        // short, so the confirm button turns into a charge button.
        StandIns.waitFor("the balance", 10000, () -> text(pay, R.id.tv_title).equals("余额不足"));
        assertEquals("充值", text(pay, R.id.bt_confirm));
        pay.findViewById(R.id.bt_confirm).performClick();

        Intent charge = shadowOf(pay).getNextStartedActivity();
        assertEquals(AutoChargePayActivity.class.getName(), charge.getComponent().getClassName());
        // A 30-coin shortfall is raised to the 100-coin minimum charge. The item id travels on as
        // "productId".
        assertEquals(100, charge.getDoubleExtra("payment", 0), 0);
        assertEquals(MAP_PACKAGE, charge.getIntExtra("productId", 0));
    }

    @Test
    public void autoChargeBuysTheItemOnceTheProviderIsPaid() {
        Intent intent = new Intent().putExtra("payment", 300.0).putExtra("productId", MAP_PACKAGE).putExtra("productCount", 1);
        ActivityController<AutoChargePayActivity> controller = Robolectric.buildActivity(AutoChargePayActivity.class, intent).setup();
        AutoChargePayActivity charge = controller.get();
        GridView channels = (GridView) charge.findViewById(R.id.gv_charge_products);
        StandIns.waitFor("the channels", 10000, () -> channels.getAdapter().getCount() == 3);
        // 300 coins at 100 coins per unit show as "3.00".
        assertEquals("3.00", text(charge, R.id.tv_rmb_amount));
        clickItem(channels, 0);
        charge.findViewById(R.id.bt_charge).performClick();

        ActivityController<PayWebViewActivity> page = Robolectric.buildActivity(PayWebViewActivity.class,
                awaitStarted(charge, PayWebViewActivity.class)).setup();
        WebView web = Payments.findWebView(page.get());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/kpay/page?orderId="));
        // The order id comes from the payment page's own intent, so the order settled below is the
        // very one the page was opened for.
        String orderId = page.get().getIntent().getStringExtra("orderId");

        assertTrue(StandIns.api.pay.settle(orderId));
        // The WebViewClient is called directly with the success URL, as if the page had redirected
        // after payment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kpay://pay/success");
        // The first event recorded is OrderFinished, which the item purchase produces once the
        // charge is settled.
        StandIns.waitFor("the order to be bought", 15000, () -> !events.isEmpty());
        PayEvent.OrderFinished finished = (PayEvent.OrderFinished) events.get(0);
        assertEquals(200, finished.code);
        assertEquals(orderId, finished.orderId);
        assertTrue(charge.isFinishing());
        // 300 coins were charged and spent on the map package at once.
        assertEquals(0, StandIns.api.pay.balanceOf(Payments.uid()), 0);
        // Both controllers are destroyed, so these activities do not stay registered into later
        // tests.
        page.destroy();
        controller.destroy();
    }
}
