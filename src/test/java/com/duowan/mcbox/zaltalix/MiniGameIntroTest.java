/*
 * Opens the Assassin intro under Robolectric with its type, product and price, and follows each
 * way its button can go. The button leads to a paid unlock through the pay screen, to VIP, to a
 * login prompt for a visitor, or to an error when the price is unknown. servers registers both
 * products and their prices once for the class. The endless page and the registry lookups are
 * checked too, since they lead into the same intro.
 */
package com.duowan.mcbox.zaltalix;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;


import com.duowan.mcbox.mconline.ui.tinygame.TinyGameRuleActivity;
import com.duowan.mcbox.mconline.ui.tinygame.endless.EndlessDescActivity;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** A mini-game's intro, its unlock through the pay screen or VIP, and its create button. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameIntroTest {
    private static final int ASSASSIN = 5;
    /**
     * The registry test ties ASSASSIN to this product id.
     */
    private static final int ASSASSIN_PRODUCT = 486;
    private static final int ENDLESS_PRODUCT = 496;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.game.miniGames.addTinyGame(ASSASSIN_PRODUCT, "Assassin", 300);
        StandIns.game.miniGames.addTinyGame(ENDLESS_PRODUCT, "Endless", 200);
    }

    /**
     * Builds the intro with the extras it reads; a price of -1 is the case the screen treats as
     * unknown.
     */
    private static TinyGameRuleActivity intro(double price) {
        Intent intent = new Intent().putExtra("type", ASSASSIN).putExtra("product_id", ASSASSIN_PRODUCT)
                .putExtra("price", price);
        return Robolectric.buildActivity(TinyGameRuleActivity.class, intent).setup().get();
    }

    @Test
    public void payingUnlocksTheGameAndItsCreateButtonOpensItsCreateScreen() {
        Players.logInApp(61001, "Ann");
        // The balance of 200 left after a price of 300 shows that this charge of 5 credits 500.
        Payments.chargeAndSettle(5);
        TinyGameRuleActivity intro = intro(300);
        assertEquals(intro.getString(R.string.tiny_game_assassin), text(intro, R.id.tiny_game_name_tv));
        Button create = (Button) intro.findViewById(R.id.create_tiny_game_btn);
        // While the game is locked, the button reads as unlock and opens the unlock dialog rather
        // than a create screen.
        assertEquals(intro.getString(R.string.unlock_game_txt), create.getText().toString());

        create.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_normal_btn).performClick();
        Intent payIntent = awaitStarted(intro, PayActivity.class);
        // The pay screen receives the product id and price the intro was opened with.
        assertEquals(ASSASSIN_PRODUCT, payIntent.getIntExtra("propsId", 0));
        assertEquals(300, payIntent.getDoubleExtra("payment", 0), 0);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        // Confirm is pressed only after the title has changed, which the test takes as the balance
        // having loaded.
        StandIns.waitFor("the balance", 10000, () -> text(pay, R.id.tv_title).equals("消费确认"));
        pay.findViewById(R.id.bt_confirm).performClick();
        // The server now answers that the user may play the game: the button creates a room.
        String createText = intro.getString(R.string.create_game_room_txt);
        StandIns.waitFor("the unlock", 10000, () -> create.getText().toString().equals(createText));
        assertEquals(200, StandIns.api.pay.balanceOf(61001), 0);

        create.performClick();
        Intent createIntent = org.robolectric.Shadows.shadowOf(intro).getNextStartedActivity();
        // Once the game is unlocked, the intro starts the Assassin create screen with the same
        // type and closes itself.
        assertEquals("com.duowan.mcbox.mconline.ui.tinygame.CreateAssassinActivity", createIntent.getComponent().getClassName());
        assertEquals(ASSASSIN, createIntent.getIntExtra("type", -1));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theUnlockCanBeHadAsAVip() {
        Players.logInApp(61002, "Ben");
        TinyGameRuleActivity intro = intro(300);
        intro.findViewById(R.id.create_tiny_game_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_vip_btn).performClick();
        awaitStarted(intro, VipHomeActivity.class);
    }

    @Test
    public void aVisitorIsAskedToLogInFirst() {
        // No Players.logInApp call here, so the intro sees a visitor.
        Payments.awaitLogin();
        TinyGameRuleActivity intro = intro(300);
        intro.findViewById(R.id.create_tiny_game_btn).performClick();
        assertTrue(RoomJoinTest.dialogText().contains(intro.getString(R.string.create_game_login_tip)));
    }

    @Test
    public void anUnknownPriceOpensNoPayScreen() {
        Players.logInApp(61003, "Cat");
        TinyGameRuleActivity intro = intro(-1);
        intro.findViewById(R.id.create_tiny_game_btn).performClick();
        assertEquals("获取商品价格失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // The failure shows a toast and starts no activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(intro).getNextStartedActivity());
    }


    @Test
    public void theEndlessPageShowsTheBestRunsAndSendsALockedGameToItsUnlock() {
        Players.logInApp(61004, "Dot");
        // Creates Eli's account only so the second run can name him.
        Players.other(61005, "Eli").close();
        // The first run lasts 90000 ms from start to end, and the second gives its cost as 120000
        // ms. The page shows them as 90 and 120, the longer run first.
        ServerApi2.reportTinyGameResult("{\"start\":0,\"end\":90000,\"type\":21,\"data\":[{\"uid\":61004,\"hero\":\"Mage\"}]}")
                .toBlocking().single();
        ServerApi2.reportTinyGameResult("{\"type\":21,\"cost\":120000,\"data\":[{\"uid\":61004,\"hero\":\"Knight\"},"
                + "{\"uid\":61005,\"hero\":\"Archer\"}]}").toBlocking().single();
        EndlessDescActivity page = Robolectric.buildActivity(EndlessDescActivity.class).setup().get();
        ListView runs = (ListView) page.findViewById(R.id.lv_rank_list);
        StandIns.waitFor("the runs", 10000, () -> runs.getAdapter().getCount() >= 2);
        assertEquals(page.getString(R.string.endless_rank_row, 1, 120, "Dot(Knight), Eli(Archer)"), runs.getAdapter().getItem(0));
        assertEquals(page.getString(R.string.endless_rank_row, 2, 90, "Dot(Mage)"), runs.getAdapter().getItem(1));

        page.findViewById(R.id.create_tiny_game_btn).performClick();
        Intent unlock = awaitStarted(page, TinyGameRuleActivity.class);
        // The locked endless game sends the user to its intro with type 9 and the price of 200
        // registered for ENDLESS_PRODUCT.
        assertEquals(9, unlock.getIntExtra("type", -1));
        assertEquals(200, unlock.getDoubleExtra("price", 0), 0);
    }

    @Test
    public void theRegistryKnowsEachGameByTypeAndProduct() {
        // Type 5 gives game type 17 and type 0 gives 12; an unknown type gives null rather than
        // throwing.
        assertEquals(17, TinyGameRegistry.getByType(ASSASSIN).getGameType());
        assertEquals(12, TinyGameRegistry.getByType(0).getGameType());
        assertEquals(ASSASSIN, TinyGameRegistry.getById(ASSASSIN_PRODUCT).getType());
        assertEquals(null, TinyGameRegistry.getByType(42));
    }
}
