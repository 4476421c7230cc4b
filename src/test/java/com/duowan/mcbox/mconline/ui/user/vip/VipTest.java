/*
 * Drives the VIP screens end to end under Robolectric against the StandIns servers. The home
 * screen opens the package list, the package list starts PayActivity with the chosen package, and
 * the pay screen's confirm should make the account VIP. servers publishes one package once for the
 * class, and login waits for the account before each test. openPackages is shared by both tests
 * and needs exactly that one package listed. The second test buys without charging first, so the
 * pay screen finds the balance short and nothing changes.
 */
package com.duowan.mcbox.mconline.ui.user.vip;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mconline.core.account.AccountManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** VIP: the state of the account and buying a package with the balance. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Package id published in servers and expected back as the pay intent's propsId.
     */
    private static final int MONTH = 9001;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // Price 600 and 30 days; the first test checks that the row shows these as its duration
        // and price texts.
        StandIns.api.pay.addVipPackage(MONTH, "月度会员", 600, 30);
    }

    @Before
    public void login() {
        Payments.awaitLogin();
    }

    private VipPricePackageActivity openPackages(VipHomeActivity home) {
        home.findViewById(R.id.bt_open_vip).performClick();
        // The home screen's own buy_vip_from extra is expected to travel on to the package screen.
        Intent intent = awaitStarted(home, VipPricePackageActivity.class);
        assertEquals("click_updatevip_room_done", intent.getStringExtra("buy_vip_from"));
        VipPricePackageActivity packages = Robolectric.buildActivity(VipPricePackageActivity.class, intent).setup().get();
        ListView list = (ListView) packages.findViewById(R.id.lv_packages);
        // Rows load asynchronously; exactly one row is expected because servers published one
        // package.
        StandIns.waitFor("the packages", 10000, () -> list.getAdapter().getCount() == 1);
        return packages;
    }

    @Test
    public void boughtPackageMakesTheAccountVip() {
        Intent from = new Intent().putExtra("com_from", "房间列表").putExtra("buy_vip_from", "click_updatevip_room_done");
        VipHomeActivity home = Robolectric.buildActivity(VipHomeActivity.class, from).setup().get();
        assertEquals("你还不是会员", text(home, R.id.tv_vip_state));
        VipPricePackageActivity packages = openPackages(home);
        ListView list = (ListView) packages.findViewById(R.id.lv_packages);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("月度会员", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30天", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("600盒币", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());

        // The expected balance of 400 after the 600 price means the account holds 1000 once this
        // charge is settled.
        Payments.chargeAndSettle(10);
        packages.findViewById(R.id.bt_buy).performClick();
        Intent buy = awaitStarted(packages, PayActivity.class);
        assertEquals(MONTH, buy.getIntExtra("propsId", 0));
        assertEquals(600, buy.getDoubleExtra("payment", 0), 0);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, buy).setup().get();
        // The title changes to the confirmation text only once the balance is known.
        StandIns.waitFor("the balance", 10000, () -> text(pay, com.duowan.mcbox.zaltalix.R.id.tv_title).equals("消费确认"));
        pay.findViewById(com.duowan.mcbox.zaltalix.R.id.bt_confirm).performClick();

        // The package screen is waited on first, then the home screen's state label, which updates
        // after the purchase.
        StandIns.waitFor("the package screen to close", 10000, packages::isFinishing);
        StandIns.waitFor("the VIP state", 10000, () -> text(home, R.id.tv_vip_state).equals("会员特权生效中"));
        assertTrue(AccountManager.getInstance().isVip());
        assertEquals("续费会员", text(home, R.id.bt_open_vip));
        assertEquals(400, StandIns.api.pay.balanceOf(Payments.uid()), 0);
    }

    @Test
    public void unpaidAccountStaysWithoutVip() {
        VipHomeActivity home = Robolectric.buildActivity(VipHomeActivity.class,
                new Intent().putExtra("buy_vip_from", "click_updatevip_room_done")).setup().get();
        VipPricePackageActivity packages = openPackages(home);
        packages.findViewById(R.id.bt_buy).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, awaitStarted(packages, PayActivity.class)).setup().get();
        StandIns.waitFor("the balance", 10000, () -> text(pay, com.duowan.mcbox.zaltalix.R.id.tv_title).equals("余额不足"));

        // The condition never holds, so this waits the whole second, giving any late purchase
        // result time to arrive before the checks that nothing changed.
        StandIns.await(1000, () -> false);
        assertFalse(packages.isFinishing());
        assertFalse(AccountManager.getInstance().isVip());
        assertEquals("你还不是会员", text(home, R.id.tv_vip_state));
    }
}
