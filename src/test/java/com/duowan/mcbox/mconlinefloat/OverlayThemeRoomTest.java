package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.GameCore;

/**
 * A theme room: the panel's theme pages (players, room info, my role); a gift for the host
 * costs box coins: without enough, the pay screen opens for it; with coins credited, the gift is
 * bought and its charm goes to the host; the gift picker goes off the bus with the room. Role skins are exchanged for charm: refused without enough.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayThemeRoomTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
        StandIns.api.overlay().addGift(901, "Rose", 10, 5);
        StandIns.api.overlay().addRoleSkin(801, "Knight", 50);
        StandIns.api.overlay().addRoleSkin(802, "Wizard", 0);
    }

    @Test
    public void giftForTheHost() throws Exception {
        OverlayRoom room = OverlayRoom.join(20501, "Fay", 19);
        GameCore.playerJoins("Fay", 20501);
        View panel = room.openPanel();
        room.selectMenu(0);
        StandIns.waitFor("the theme players", 5000, () -> OverlayRoom.texts(panel).contains("Fay"));
        room.selectMenu(10);
        assertTrue(OverlayRoom.texts(panel).contains(panel.getContext().getString(R.string.role_skin_change)));

        room.selectMenu(11);
        assertTrue(OverlayRoom.texts(panel).contains("Fay's world"));
        panel.findViewById(R.id.send_gift_btn).performClick();
        StandIns.waitFor("the gifts", 5000, () -> OverlayRoom.texts(panel).contains("Rose"));
        ((android.view.ViewGroup) panel.findViewById(R.id.rv_gifts)).getChildAt(0).performClick();
        // No box coins: the gift goes to the pay screen.
        panel.findViewById(R.id.bt_give).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.duowan.mcbox.zaltalix.ui.pay.PayActivity", pay.getComponent().getClassName());
        assertEquals(901, pay.getIntExtra("propsId", 0));
        assertEquals(10.0, pay.getDoubleExtra("payment", 0), 0);
        assertEquals(0, StandIns.api.overlay().charm(20501));

        // Coins credited (as a payment would): the gift is bought, the host gets its charm.
        StandIns.api.overlay().credit(UserSession.getInstance().getUserId(), 25);
        panel.findViewById(R.id.send_gift_btn).performClick();
        StandIns.waitFor("the balance", 5000, () -> OverlayRoom.texts(panel).contains("25"));
        panel.findViewById(R.id.bt_give).performClick();
        StandIns.waitFor("the gift", 5000, () -> StandIns.api.overlay().charm(20501) == 5);
        StandIns.waitFor("the new balance", 5000, () -> OverlayRoom.texts(panel).contains("15"));
        assertEquals(15.0, StandIns.api.overlay().balance(UserSession.getInstance().getUserId()), 0);

        // The room closed, the gift picker is off the bus.
        View gifts = panel.findViewById(R.id.theme_give_gift_view);
        room.close();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(gifts));
    }

    @Test
    public void roleSkinsForCharm() throws Exception {
        OverlayRoom room = OverlayRoom.join(20701, "Hal", 19);
        View panel = room.openPanel();
        room.selectMenu(12);
        StandIns.waitFor("the skins on sale", 5000, () -> OverlayRoom.texts(panel).containsAll(
                java.util.Arrays.asList("Knight", "Wizard")));
        // Bob has no charm: the Knight is refused; the Wizard costs none and becomes his.
        ((View) OverlayRoom.withText(panel, "Knight").getParent()).performClick();
        StandIns.waitFor("the refusal", 5000, () -> "魅力值不足".equals(ShadowToast.getTextOfLatestToast()));
        ((View) OverlayRoom.withText(panel, "Wizard").getParent()).performClick();
        StandIns.waitFor("the exchange", 5000, () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        StandIns.waitFor("the Wizard off sale", 5000, () -> !OverlayRoom.texts(panel).contains("Wizard")
                || OverlayRoom.texts(panel).contains(panel.getContext().getString(R.string.role_skin_owned)));
    }
}
