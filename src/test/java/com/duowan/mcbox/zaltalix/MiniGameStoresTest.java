/*
 * Robolectric tests cover the charm store and a mini-game's store. The goods for both are seeded
 * once before any test: two charm goods under "Capes" and two store goods for game type 5. The
 * charm test checks the server-side charm balance after one exchange that succeeds and one that is
 * refused. The game test follows a purchase from the store's unlock dialog through PayActivity,
 * then checks the row's button and the pay balance.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.store.StoreActivity;
import com.duowan.mcbox.mconline.ui.tinygame.store.TinyGameStoreActivity;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The charm store and a mini-game's store over the HTTP stand-in; the latter paid on the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameStoresTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        // The charm test shows the costs: 100 charm drops to 40 after the Red cape, and the Gold
        // cape at 80 is then refused.
        StandIns.game.miniGames.addCharmGood(1, "Capes", 801, "Red cape", 60, 0, 0);
        StandIns.game.miniGames.addCharmGood(1, "Capes", 802, "Gold cape", 80, 1, 7);
        StandIns.game.miniGames.addStoreGood(5, "Roles", 901, "Ninja", 100, 0, 2);
        StandIns.game.miniGames.addStoreGood(5, "Roles", 902, "Knight", 50, 1, 2);
    }

    /** The row of the list on the store's shown page. */
    private static View row(Activity store, int position) {
        ListView list = (ListView) store.findViewById(R.id.lv_products);
        // Waits up to 10 s for the list to hold more than `position` rows. Each call inflates a
        // fresh row, so callers call row again to see state that has changed.
        StandIns.waitFor("the goods", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void charmBuysAGoodForGoodUntilItRunsShort() {
        Players.logInApp(66001, "Ola");
        // 100 charm: the Red cape at 60 leaves 40, which is short of the Gold cape's 80.
        StandIns.game.miniGames.setCharm(66001, 100);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals("Red cape", ((TextView) row(store, 0).findViewById(R.id.tv_product_name)).getText().toString());
        row(store, 0).findViewById(R.id.btn_exchange).performClick();
        String owned = store.getString(R.string.got_forever);
        // The first row's charm text turns into the got_forever string once the good is owned.
        StandIns.waitFor("the exchange", 10000,
                () -> ((TextView) row(store, 0).findViewById(R.id.tv_charm_value)).getText().toString().equals(owned));
        assertEquals(40, StandIns.game.miniGames.charmOf(66001));

        row(store, 1).findViewById(R.id.btn_exchange).performClick();
        StandIns.waitFor("the refusal", 10000, () -> "魅力值不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused exchange leaves the balance at 40.
        assertEquals(40, StandIns.game.miniGames.charmOf(66001));
    }

    @Test
    public void aGameGoodIsUnlockedOnThePayScreen() {
        Players.logInApp(66002, "Pia");
        Payments.chargeAndSettle(5);
        TinyGameStoreActivity store = Robolectric.buildActivity(TinyGameStoreActivity.class,
                new Intent().putExtra("game_type", 5)).setup().get();
        // The title is the game's name string followed by a fixed suffix.
        assertEquals(store.getString(R.string.tiny_game_assassin) + "商店", text(store, R.id.tv_title));
        StandIns.waitFor("the price", 10000,
                () -> ((TextView) row(store, 0).findViewById(R.id.tv_state)).getText().toString().equals("100盒币"));
        // A good kept for a time is listed, but not for sale.
        assertEquals("暂时不支持计时商品", ((TextView) row(store, 1).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.GONE, row(store, 1).findViewById(R.id.button).getVisibility());
        row(store, 0).findViewById(R.id.button).performClick();
        // The unlock dialog's normal-unlock choice leads to PayActivity and not to a direct
        // purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_normal_btn).performClick();
        Intent payIntent = awaitStarted(store, PayActivity.class);
        // 901 is the Ninja good seeded for game type 5 in servers().
        assertEquals(901, payIntent.getIntExtra("propsId", 0));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // The title reads the confirmation text only after the balance has loaded, so confirming
        // earlier would come too soon.
        StandIns.waitFor("the balance", 10000, () -> text(pay, R.id.tv_title).equals("消费确认"));
        pay.findViewById(R.id.bt_confirm).performClick();
        StandIns.waitFor("the unlock", 10000,
                () -> ((Button) row(store, 0).findViewById(R.id.button)).getText().toString().equals("已解锁"));
        // A delta of 0 makes the double comparison exact.
        assertEquals(400, StandIns.api.pay.balanceOf(66002), 0);
    }
}
