/*
 * Plays one three kingdoms round. The host is driven through his dialogs, and the guest's part is
 * injected with room.fromGuest. Each step is checked against the overlay's views, the messages the
 * guest receives, GameCore.snapshot and the rank services. Every step is gated by StandIns.waitFor
 * with a timeout, so a step only runs once the previous one is visible. The helpers dialogWith and
 * text look into the dialogs that Robolectric has shown. GameContext.targetScore is set to 2
 * before play, which is why exactly two kills end the round.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.SanGuoCampRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.SanGuoRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import standin.GameCore;
import standin.GameWorld;

/**
 * A three kingdoms room (mode 18) hosted by the lobby's user with a guest: seats taken in Wei and
 * Shu, the round started by the host, the host's soldier taken and worn in Wei's skin, its skill
 * cast, the time counted down to the guest, two kills that win the round for Wei, the result on
 * the three kingdoms leaderboard and in Wei's kills.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeKingdomsOverlayTest {

    /**
     * This is the prefix of the message type names. A type is the prefix plus a simple or nested
     * name, for example gaming.SoldierPickMsg.
     */
    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.sanguo.";
    /**
     * The settings are passed to the room under the key sanguo. There is one corps, whose level-1
     * soldier has per-kingdom skins, the Rally skill and item 267 named Spear. Rally has a
     * skill_cd of 30 and one speed buffer with amplifier 1 and duration 10, which the effects
     * check later expects as speed:10:1.
     */
    private static final String SETTINGS = "{\"death_time\":3,\"corpses\":[{\"name\":\"Spear\",\"soldiers\":["
            + "{\"level\":1,\"skin_wei\":\"spear_wei\",\"skin_shu\":\"spear_shu\",\"skin_wu\":\"spear_wu\",\"skills\":[\"Rally\"],"
            + "\"weapons\":[{\"id\":267,\"count\":1,\"damage\":0,\"customName\":\"Spear\"}]},"
            + "{\"level\":2,\"skin_wei\":\"spear2_wei\",\"weapons\":[{\"id\":276,\"count\":1,\"damage\":0,\"customName\":\"Spear\"}]}]}],"
            + "\"skills\":{\"Rally\":{\"name\":\"Rally\",\"skill_cd\":30,\"buffers\":[{\"effectName\":\"speed\",\"amplifier\":1,\"duration\":10}]}}}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void weiWinsTheRoundByItsKills() throws Exception {
        MiniGameRoom room = MiniGameRoom.host(18, Collections.singletonMap("sanguo", SETTINGS), 31801, "Dan");
        OverlayPeer dan = room.guests.get(0);
        String danId = MiniGameRoom.clientId(dan);
        // The round is won at two kills, and the two playerKilled calls further down reach exactly
        // that.
        GameContext.targetScore = 2;

        // The seats: the host takes Wei's from the kingdoms' dialog, Dan asks the host for Shu's.
        StandIns.waitFor("the kingdoms", 5000, () -> dialogWith(R.id.army_wei) != null);
        Dialog kingdoms = dialogWith(R.id.army_wei);
        // The Wei column is a ListView nested in the army_wei view. Clicking the join button of
        // its first row seats the host.
        ListView wei = (ListView) kingdoms.findViewById(R.id.army_wei).findViewById(R.id.list_view);
        wei.getAdapter().getView(0, null, wei).findViewById(R.id.join_btn).performClick();
        JsonObject seat = new JsonObject();
        seat.addProperty("clientId", danId);
        // Team 2 lands in Shu: after this message Shu's counter reads 1/1, and the shu array the
        // guest receives names this clientId.
        seat.addProperty("team", 2);
        seat.addProperty("position", 0);
        room.fromGuest(0, PKG + "SelectTeamMsg", seat);
        JsonObject join = new JsonObject();
        join.addProperty("clientId", danId);
        // This join report carries only the guest's clientId and is sent after its seat.
        room.fromGuest(0, PKG + "PlayerReportJoin", join);
        StandIns.waitFor("the seats", 5000, () -> "1/1".equals(text(room.frame(), R.id.wei_count_tv))
                && "1/1".equals(text(room.frame(), R.id.shu_count_tv)));
        // With one seat in Wei and one in Shu, Wu's counter must stay at 0/1. This shows the seat
        // message did not land in a third kingdom.
        assertEquals("0/1", text(room.frame(), R.id.wu_count_tv));
        // This checks the guest's side as well: the last PlayerTeamMsg the guest received must
        // list its own clientId first in the shu array.
        StandIns.waitFor("the seats shared", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "PlayerTeamMsg") != null
                && danId.equals(MiniGameRoom.lastMessage(dan, PKG + "PlayerTeamMsg").getAsJsonArray("shu")
                .get(0).getAsJsonObject().get("clientId").getAsString()));

        // The host confirms and starts the round; after the countdown he takes his soldier.
        kingdoms.findViewById(R.id.confirm_btn).performClick();
        // After confirm, a dialog holding start_btn is expected. It is searched for among all
        // shown dialogs, not only the latest one.
        StandIns.waitFor("the wait", 5000, () -> dialogWith(R.id.start_btn) != null);
        dialogWith(R.id.start_btn).findViewById(R.id.start_btn).performClick();
        // The 15000 ms allows for the countdown before the soldier choice. The dialog is matched
        // both by choice_list and by the exact title text, because a choice_list dialog with
        // another title may be showing.
        StandIns.waitFor("the soldiers", 15000, () -> {
            Dialog d = dialogWith(R.id.choice_list);
            return d != null && "选择兵种出战".equals(text(d.getWindow().getDecorView(), R.id.choice_title_tv));
        });
        ((ListView) dialogWith(R.id.choice_list).findViewById(R.id.choice_list)).performItemClick(null, 0, 0);
        // Picking row 0 must dress the host in the level-1 soldier's Wei skin and give him item
        // 267, count 1, damage 0, named Spear, all from SETTINGS.
        StandIns.waitFor("the spearman of Wei", 5000, () -> "id:spear_wei".equals(GameCore.snapshot().get("skin"))
                && GameCore.snapshot().get("inventory").contains("267:1:0:Spear"));

        // His soldier's skill, once: it cools down.
        StandIns.waitFor("the soldier's panel", 5000, () -> dialogWith(R.id.skill_list) != null);
        ListView skills = (ListView) dialogWith(R.id.skill_list).findViewById(R.id.skill_list);
        // The second click falls inside Rally's cooldown, so the effects string must show the
        // buffer exactly once, as speed:10:1.
        skills.performItemClick(null, 0, 0);
        skills.performItemClick(null, 0, 0);
        StandIns.waitFor("the skill", 5000, () -> GameCore.snapshot().get("effects").equals("[speed:10:1]"));

        // The time runs for everyone.
        StandIns.waitFor("the time", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "gaming.GameCountDownMsg") != null
                && MiniGameRoom.lastMessage(dan, PKG + "gaming.GameCountDownMsg").get("countDown").getAsLong() < 600);
        // LordsFightOverlayTest.window returns the room's window that holds time_tv.
        View board = LordsFightOverlayTest.window(room, R.id.time_tv);
        StandIns.waitFor("the board's time", 5000, () -> text(board, R.id.time_tv).startsWith("09:5"));

        // Two kills of Dan: Wei has the kills to win.
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        StandIns.waitFor("the result", 10000, () -> dialogWith(R.id.win_tip_tv) != null);
        // The win dialog's text must equal the expected Wei victory string.
        assertEquals("魏国获胜", text(dialogWith(R.id.win_tip_tv).getWindow().getDecorView(), R.id.win_tip_tv));
        // The last SoldierPickMsg the guest received must name the guest's own clientId.
        JsonObject pick = MiniGameRoom.lastMessage(dan, PKG + "gaming.SoldierPickMsg");
        assertEquals(danId, pick.getAsJsonObject("player").get("clientId").getAsString());

        StandIns.waitFor("the leaderboard", 5000, () -> {
            // The wait holds until the mode-18 page, queried from row 0 for 20 rows, lists both
            // players.
            SanGuoRankRsp rank = ServerApi2.queryPage(SanGuoRankRsp.class, 18, 1, 0, 20).toBlocking().first();
            return rank.data != null && rank.data.size() == 2;
        });
        SanGuoRankRsp rank = ServerApi2.queryPage(SanGuoRankRsp.class, 18, 1, 0, 20).toBlocking().first();
        // The lobby's user comes first with a score of 2, which matches the two kills.
        assertEquals(UserSession.getInstance().getUserId(), rank.data.get(0).boxId);
        assertEquals(2, rank.data.get(0).score);
        SanGuoCampRsp camps = ServerApi2.request(SanGuoCampRsp.class, 18).toBlocking().first();
        // Camp totals are keyed by kingdom name and held as strings: Wei has "2" and Shu has "0".
        assertEquals("2", camps.data.get("魏国"));
        assertTrue(camps.data.toString(), "0".equals(camps.data.get("蜀国")));
        room.close();
    }

    /**
     * Returns the last showing dialog that contains the id, so a newer match wins over an older
     * one that is still showing. Returns null when no dialog has the id.
     */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    /**
     * Throws NullPointerException when the id is absent and ClassCastException when the view is
     * not a TextView. Callers wait for the view before reading it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
