/*
 * Plays one lords fight from role choice to leaderboard, acting as the host through the overlay's
 * views and as the two guests through their own connections. It writes the fight settings and map
 * files into a MiniGameRoom's world, clicks the host's dialog and skill bar, and sends the guests'
 * role messages with fromGuest. Each step is checked by polling with StandIns.waitFor against
 * GameCore snapshots, the messages Dan's connection received, the latest dialog and the
 * leaderboard API. The lord helper reads the current lord from Dan's last identity event.
 * StandIns.start must have run once before the test.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightManager;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.LordsFightRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GameCore;
import standin.GameWorld;

/**
 * A lords fight hosted by the lobby's user with two guests: roles taken (the host's in his
 * dialog, which arms him as a civilian), a skill cast, the lord killed and his place taken (armed
 * as the lord, with the lord's summon), points every second for the lord until one wins; the
 * points reported to the lords fight leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class LordsFightOverlayTest {

    /**
     * Prefix that, joined with a class name, gives the message type strings that fromGuest sends
     * and lastMessage matches.
     */
    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.lordsfight.";
    /**
     * The test's numbers come from here: points reach 5 at one step per interval_time of 1, the
     * Knight civilian's item 272 named Stone and lord item 276 named Lord, armour slot 1 id 311,
     * and Rage's skill_cd 20 and DAMAGE_BOOST buffer with amplifier 1 and duration 100. The Mage
     * role, which both guests take, has no weapons or skills.
     */
    private static final String SETTINGS = "{\"integral_value\":5,\"percentage\":0.5,\"interval_time\":1,\"roles\":["
            + "{\"name\":\"Knight\",\"civilian\":{\"skin\":\"\",\"weapons\":[{\"id\":272,\"count\":1,\"customName\":\"Stone\"}],"
            + "\"skills\":[\"Rage\"]},\"lord\":{\"skin\":\"\",\"weapons\":[{\"id\":276,\"count\":1,\"customName\":\"Lord\"}],"
            + "\"equipments\":[{\"slot\":1,\"id\":311,\"count\":1}],\"skills\":[\"Rage\",\"召唤狼群\"]}},"
            + "{\"name\":\"Mage\",\"civilian\":{\"skin\":\"\"},\"lord\":{\"skin\":\"\"}}],"
            + "\"skills\":{\"Rage\":{\"name\":\"Rage\",\"skill_cd\":20,\"for_who\":0,"
            + "\"buffers\":[{\"effectName\":\"DAMAGE_BOOST\",\"amplifier\":1,\"duration\":100}]},"
            + "\"召唤狼群\":{\"name\":\"召唤狼群\",\"skill_cd\":40}}}";
    /**
     * The fight is expected to start at initialPoint, which shows in the positions snapshot as
     * "Bob@10/70/10".
     */
    private static final String MAP = "{\"initialPoint\":{\"x\":10,\"y\":70,\"z\":10},"
            + "\"respawnPoints\":[{\"x\":12,\"y\":70,\"z\":12}]}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void theLordIsFoughtForUntilOneHasThePoints() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("lordsfight", SETTINGS);
        files.put("map_info", MAP);
        // Game mode 20 names the world folder "minigame_20"; the guests get uids 30501 (Dan) and
        // 30502 (Eve).
        MiniGameRoom room = MiniGameRoom.host(20, files, 30501, "Dan", "Eve");
        OverlayPeer dan = room.guests.get(0);
        // Three players are the host plus two guests, shown against the room's maximum of 5.
        StandIns.waitFor("the players listed", 5000, () -> "3/5".equals(((TextView) room.frame()
                .findViewById(R.id.player_count_tv)).getText().toString()));
        room.frame().findViewById(R.id.begin_btn).performClick();

        // Roles: the host takes the knight in his dialog and is armed as its civilian.
        StandIns.waitFor("the roles", 5000, () -> dialogList() != null);
        // Item 0 is the Knight, the first role in SETTINGS.
        dialogList().performItemClick(null, 0, 0);
        StandIns.waitFor("the civilian's sword", 5000, () -> GameCore.snapshot().get("inventory").contains("272:1:0:Stone"));
        // Only the guests' choices come over the message bus; the host's choice was made in the
        // dialog.
        for (int i = 0; i < 2; i++) {
            JsonObject role = new JsonObject();
            role.addProperty("clientId", MiniGameRoom.clientId(room.guests.get(i)));
            role.addProperty("career", "Mage");
            room.fromGuest(i, PKG + "identity.bean.LFRoleMsg", role);
        }

        // Everyone has a role: the fight starts where the map says, with a lord.
        StandIns.waitFor("the lord", 5000, () -> lord(dan) != null);
        StandIns.waitFor("the start point", 5000, () -> GameCore.snapshot().get("positions").contains("Bob@10/70/10"));
        // The window that holds the skill bar; while the host is a civilian its only child is
        // Rage.
        View game = window(room, R.id.lf_skill_bar);
        View rage = ((ViewGroup) game.findViewById(R.id.lf_skill_bar)).getChildAt(0);
        rage.findViewById(R.id.main_layer).performClick();
        // The click applies the buffer at once, so this is asserted without waiting.
        assertTrue(GameCore.snapshot().get("effects").contains("DAMAGE_BOOST:100:1"));
        assertEquals("20", ((TextView) rage.findViewById(R.id.cd_time_view)).getText().toString());

        // The lord is killed: his killer is the lord (the host, at the end of this).
        String self = "p" + UserSession.getInstance().getUserId();
        // If the host was made lord, Dan first kills him to take the lord role, then the host
        // kills Dan to win it back; otherwise the host kills whichever guest holds it.
        if (self.equals(lord(dan))) {
            GameWorld.playerKilled("Dan", MiniGameRoom.HOST_NAME);
            StandIns.waitFor("Dan the lord", 5000, () -> MiniGameRoom.clientId(dan).equals(lord(dan)));
            GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        } else {
            GameWorld.playerKilled(MiniGameRoom.HOST_NAME, lord(dan).equals(MiniGameRoom.clientId(dan)) ? "Dan" : "Eve");
        }
        StandIns.waitFor("the host the lord", 5000, () -> self.equals(lord(dan)));
        StandIns.waitFor("the lord's arms", 5000, () -> GameCore.snapshot().get("inventory").contains("276:1:0:Lord")
                && GameCore.snapshot().get("armor").contains("1=311:1:0"));
        // As lord the host has two skills, Rage and the second one from SETTINGS, so the bar grows
        // to two children.
        StandIns.waitFor("the lord's skills", 5000, () -> ((ViewGroup) game.findViewById(R.id.lf_skill_bar)).getChildCount() == 2);
        ((ViewGroup) game.findViewById(R.id.lf_skill_bar)).getChildAt(1).findViewById(R.id.main_layer).performClick();
        // Casting the second skill is expected to spawn exactly three wolves owned by the host's
        // client id.
        StandIns.waitFor("the pack", 5000, () -> GameCore.snapshot().get("mobs").equals("[wolf:" + self + ", wolf:" + self + ", wolf:" + self + "]"));

        // The lord's points grow each second: at 5 the fight is his.
        StandIns.waitFor("the end", 10000, () -> "game_over".equals(LordsFightManager.getInstance().getState()));
        StandIns.waitFor("the points", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.choice_list) != null);
        List<String> rows = OverlayRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The second text in the result dialog is expected to credit the host's Knight role with 5
        // points.
        assertTrue(rows.toString(), rows.get(1).endsWith("(Knight): 5"));
        StandIns.waitFor("the guests told", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "LFGameEndMode") != null);
        JsonObject end = MiniGameRoom.lastMessage(dan, PKG + "LFGameEndMode");
        assertEquals(1, end.get("mode").getAsInt());

        // The winner, with the role he was lord in, leads the leaderboard.
        StandIns.waitFor("the leaderboard", 5000, () -> {
            LordsFightRankRsp board = ServerApi2.request(LordsFightRankRsp.class, 20, 3, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 3;
        });
        LordsFightRankRsp board = ServerApi2.request(LordsFightRankRsp.class, 20, 3, 0, 20).toBlocking().first();
        assertEquals(UserSession.getInstance().getUserId(), board.data.get(0).boxId);
        assertEquals(1, board.data.get(0).score);
        assertEquals("Knight", board.data.get(0).role);
        room.close();
    }

    /**
     * Null until Dan has received an identity event, which the waitFor conditions treat as not
     * yet.
     */
    private static String lord(OverlayPeer peer) {
        JsonObject e = MiniGameRoom.lastMessage(peer, PKG + "identity.bean.LFIdentifyInfoEvent");
        return e == null ? null : e.getAsJsonObject("currentOwner").get("clientId").getAsString();
    }

    /**
     * Null unless the latest dialog is showing; a showing dialog without a choice list also gives
     * null.
     */
    private static ListView dialogList() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.choice_list);
    }

    /**
     * Fails the test with an AssertionError naming the id when no overlay window holds that view.
     */
    static View window(MiniGameRoom room, int id) {
        for (View v : new OverlayRoomWindows(room.overlay).all()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        throw new AssertionError("no window with " + id);
    }
}
