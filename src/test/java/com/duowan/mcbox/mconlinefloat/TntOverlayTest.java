/*
 * Runs a full TNT round. The host is driven through the frame and his dialogs, and three guests
 * are driven by injected messages. The game is observed through the messages the first guest
 * receives. The helpers state, players and carriers read that guest's latest TntState and
 * TntPlayerInfoMsg, so each step waits until those messages catch up. The game chooses the
 * carrier, so the test reads it and derives the victim and the host's expected skin from it. After
 * the blast and two deaths in the world, the test checks the result dialog, the guest's return to
 * game_over and then waiting, and the rank board.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.TntRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.GameCore;
import standin.GameWorld;

/**
 * A TNT room hosted by the lobby's user with three guests: the host starts it from the
 * room's frame, everyone picks a skill (the host in his dialog), the TNT goes round and blows up
 * its carrier when its time is out, players die in the world until one is left; the scores show
 * and reach the TNT leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class TntOverlayTest {

    /**
     * This is the prefix that the TNT message type names share.
     */
    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.tnt.";
    /**
     * There are two skills. Speed has MOVEMENT_SPEED at amplifier 1 for 200 and item 280 named
     * Stick; Jump has JUMP. A tnt_explosion_time of 3 is why the blast is waited for within 6000
     * ms. The two role skins make up the host's expected skin later.
     */
    private static final String CONFIG = "{\"skills\":["
            + "{\"name\":\"Speed\",\"buffers\":[{\"effectName\":\"MOVEMENT_SPEED\",\"amplifier\":1,\"duration\":200}],"
            + "\"items\":[{\"id\":280,\"count\":1,\"damage\":0,\"customName\":\"Stick\"}]},"
            + "{\"name\":\"Jump\",\"buffers\":[{\"effectName\":\"JUMP\",\"amplifier\":2,\"duration\":200}]}],"
            + "\"tnt_explosion_time\":3,\"tnt_role\":{\"skin\":\"carrier\"},\"civilian_role\":{\"skin\":\"civilian\"}}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void aTntGameRunsFromItsStartToTheLeaderboard() throws Exception {
        MiniGameRoom room = MiniGameRoom.host(22, Collections.singletonMap("tnt", CONFIG), 30301, "Dan", "Eve", "Fay");
        View frame = room.frame();
        // Before the start, begin_btn must be visible in the host's frame.
        assertEquals(View.VISIBLE, frame.findViewById(R.id.begin_btn).getVisibility());
        // The second-to-last text in the frame is the player count. Here it is four players, the
        // host and three guests, out of 5.
        assertEquals("4/5", OverlayRoom.texts(frame).get(OverlayRoom.texts(frame).size() - 2));
        frame.findViewById(R.id.begin_btn).performClick();

        // The host picks in his dialog; the guests get the room's state and settings and pick too.
        StandIns.waitFor("the skill dialog", 5000, () -> skillList() != null);
        ListView skills = skillList();
        // The host takes row 0, Speed, which the later effect and item checks rely on.
        skills.performItemClick(null, 0, 0);
        OverlayPeer dan = room.guests.get(0);
        StandIns.waitFor("the guests' state", 5000, () -> "select_skill".equals(state(dan)));
        StandIns.waitFor("the guests' settings", 5000,
                () -> MiniGameRoom.lastMessage(dan, "com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntTerminator") != null);
        // The guest must have received both skills from CONFIG in its TntTerminator settings.
        assertEquals(2, MiniGameRoom.lastMessage(dan, "com.duowan.zaltalix.core.retrofit.model.tinygame.tnt.TntTerminator")
                .getAsJsonArray("skills").size());
        // Each guest picks Jump by name, with its own clientId. The host has already picked, so
        // the next wait expects the gaming state.
        for (int i = 0; i < 3; i++) {
            JsonObject pick = new JsonObject();
            JsonObject skill = new JsonObject();
            skill.addProperty("name", "Jump");
            pick.add("skill", skill);
            pick.addProperty("clientId", MiniGameRoom.clientId(room.guests.get(i)));
            room.fromGuest(i, PKG + "bean.event.TntSkillInfoMsg", pick);
        }

        // Everyone picked: the game starts with one carrier; the host has his skill's effect and item.
        StandIns.waitFor("the game", 5000, () -> "gaming".equals(state(dan)) && players(dan) != null);
        StandIns.waitFor("the host's skill", 5000, () -> GameCore.snapshot().get("effects").contains("MOVEMENT_SPEED:200:1")
                && GameCore.snapshot().get("inventory").contains("280:1:0:Stick"));
        List<String> carriers = carriers(dan);
        assertEquals(1, carriers.size());
        // The expected skin depends on whether the host drew the TNT: tnt-carrier plus the
        // tnt_role skin, or else tnt-normal plus the civilian skin.
        String skin = carriers.contains(MiniGameRoom.HOST_NAME) ? "tnt-carrier:carrier" : "tnt-normal:civilian";
        StandIns.waitFor("the host's skin", 5000, () -> skin.equals(GameCore.snapshot().get("skin")));

        // The carrier hits a player who has none: the TNT is his now.
        String carrier = carriers.get(0);
        // With exactly one carrier, one of the two named guests is always free of the TNT: the
        // second one if the carrier is the first, and the first otherwise.
        String other = carrier.equals("Eve") ? "Fay" : "Eve";
        GameWorld.playerAttacked(carrier, other);
        // The hit passes the TNT on, so the carrier list must become exactly the victim.
        StandIns.waitFor("the TNT handed on", 5000, () -> carriers(dan).equals(Collections.singletonList(other)));

        // Its time is out: it blows up the carrier, the three others score.
        StandIns.waitFor("the blast", 6000, () -> MiniGameRoom.lastMessage(dan, PKG + "bean.event.TntBombDiedMsg") != null);
        // diedId is "p" followed by the victim's uid; for example, uid 7 gives p7.
        assertEquals("p" + uidOf(room, other), MiniGameRoom.lastMessage(dan, PKG + "bean.event.TntBombDiedMsg")
                .getAsJsonArray("diedInfos").get(0).getAsJsonObject().get("diedId").getAsString());

        // Two more die in the world: one is left, the game is over.
        List<String> alive = new ArrayList<>();
        // The three players who outlived the blast are collected in seat order, with the blown-up
        // victim skipped.
        for (String name : new String[]{MiniGameRoom.HOST_NAME, "Dan", "Eve", "Fay"}) {
            if (!name.equals(other)) {
                alive.add(name);
            }
        }
        // Two deaths in the world leave one player, which ends the game.
        GameWorld.playerDied(alive.get(0));
        GameWorld.playerDied(alive.get(1));
        // The game is over once the latest dialog contains tnt_result_list.
        StandIns.waitFor("the scores", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tnt_result_list) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        List<String> rows = OverlayRoom.texts(result.getWindow().getDecorView());
        // The blown-up player's row must read as the name followed by ": 0".
        assertTrue(rows.toString(), rows.contains(other + ": 0"));
        StandIns.waitFor("the guests' end", 5000, () -> "game_over".equals(state(dan)));

        // The result reaches the leaderboard: the three who lived through the blast have a point.
        StandIns.waitFor("the leaderboard", 5000, () -> {
            // The wait holds until the mode-22 board lists all four players.
            TntRankRsp board = ServerApi2.request(TntRankRsp.class, 22, 3, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 4;
        });
        TntRankRsp board = ServerApi2.request(TntRankRsp.class, 22, 3, 0, 20).toBlocking().first();
        // Only the first and last rows are checked. The first has 1 point, and the last is the
        // blown-up guest with 0.
        assertEquals(1, board.data.get(0).score);
        assertEquals(0, board.data.get(3).score);
        assertEquals(uidOf(room, other), board.data.get(3).boxId);
        // Closing the result dialog must bring the guests back to the waiting state.
        result.findViewById(R.id.tnt_result_close_btn).performClick();
        StandIns.waitFor("the room again", 5000, () -> "waiting".equals(state(dan)));
        room.close();
    }

    private static ListView skillList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog. Returns null when there is none or it is hidden, and
        // also when it has no tnt_skill_list.
        return d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.tnt_skill_list);
    }

    private static String state(OverlayPeer peer) {
        // Returns null until the guest has received a TntState.
        JsonObject s = MiniGameRoom.lastMessage(peer, PKG + "TntGameStateMgr$TntState");
        return s == null ? null : s.get("state").getAsString();
    }

    private static JsonArray players(OverlayPeer peer) {
        JsonObject m = MiniGameRoom.lastMessage(peer, PKG + "bean.event.TntPlayerInfoMsg");
        return m == null ? null : m.getAsJsonArray("playerList");
    }

    /**
     * Throws NullPointerException if the guest has no TntPlayerInfoMsg yet, so it is only called
     * after players(dan) has been waited for.
     */
    private static List<String> carriers(OverlayPeer peer) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : MiniGameRoom.lastMessage(peer, PKG + "bean.event.TntPlayerInfoMsg").getAsJsonArray("tntCarrierList")) {
            out.add(e.getAsJsonObject().get("name").getAsString());
        }
        return out;
    }

    /**
     * Maps a guest's name to its uid through guestNames. indexOf gives -1 for the host or an
     * unknown name, and get then throws.
     */
    private static long uidOf(MiniGameRoom room, String name) {
        return room.guests.get(room.guestNames.indexOf(name)).uid;
    }
}
