package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation.WarVGameData;
import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.WarVocationRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.GameCore;
import standin.GameWorld;

/**
 * A war of vocations hosted by the lobby's user with a guest: the vocations loaded, one
 * taken (armed, dressed, tagged), a kill in the feed, a death with the vocation kept and a respawn
 * at the map's point; the guest leaves and the match is over, its kills on the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WarOfVocationsOverlayTest {

    /**
     * The first vocation's helmet, sword and buff are the exact values the snapshot check below
     * looks for, as "0=302:1:0", "267:1:0:Sword" and "DAMAGE_BOOST:100:1". The second vocation
     * carries no kit.
     */
    private static final String SETTINGS = "{\"vocations\":["
            + "{\"name\":\"Warrior\",\"title\":\"Warrior\",\"skin\":\"\",\"helmet\":{\"id\":302,\"count\":1,\"damage\":0},"
            + "\"inventory\":[{\"id\":267,\"count\":1,\"damage\":0,\"customName\":\"Sword\"}],"
            + "\"buff\":[{\"effectName\":\"DAMAGE_BOOST\",\"duration\":100,\"amplifier\":1}]},"
            + "{\"name\":\"Archer\",\"title\":\"Archer\",\"skin\":\"\"}]}";
    /**
     * A single respawn point, so the position check after the respawn must read 20/70/20.
     */
    private static final String MAP = "{\"respawnPoints\":[{\"x\":20,\"y\":70,\"z\":20}]}";

    @BeforeClass
    public static void servers() throws IOException {
        // Runs once for the class, before the room is hosted.
        StandIns.start();
    }

    @Test
    public void aMatchOfVocationsRunsUntilTheGuestLeaves() throws Exception {
        Map<String, String> files = new HashMap<>();
        // The host's files go in under the keys "warvocation" and "map_info".
        files.put("warvocation", SETTINGS);
        files.put("map_info", MAP);
        MiniGameRoom room = MiniGameRoom.host(13, files, 30901, "Dan");
        OverlayPeer dan = room.guests.get(0);
        View layer = room.frame();
        // Begin is clicked only once the guest is counted (2 of 5); clicking earlier would start
        // the room before the guest is listed.
        StandIns.waitFor("the players listed", 5000, () -> ((TextView) layer.findViewById(R.id.room_id_tv)).getText().toString()
                .equals(layer.getContext().getString(R.string.room_player_count, room.roomId, 2, 5)));
        layer.findViewById(R.id.begin_btn).performClick();

        // Loaded, the vocations to take: the host takes the warrior's kit and tag.
        StandIns.waitFor("the vocations", 8000, () -> vocations() != null);
        // Row 0 follows the order in SETTINGS, so this picks the Warrior.
        vocations().performItemClick(null, 0, 0);
        StandIns.waitFor("the warrior's kit", 5000, () -> GameCore.snapshot().get("armor").contains("0=302:1:0")
                && GameCore.snapshot().get("inventory").contains("267:1:0:Sword")
                && GameCore.snapshot().get("effects").contains("DAMAGE_BOOST:100:1"));
        // Waits until the guest's last channel-2 room message reports state 3 and the host is both
        // tagged and recorded as a Warrior.
        StandIns.waitFor("the match", 5000, () -> state(dan) == 3 && "Warrior".equals(GameCore.snapshot().get("nameTag"))
                && WarVGameData.getMyData() != null && "Warrior".equals(WarVGameData.getMyData().vocationName));
        assertEquals("true", GameCore.snapshot().get("gameRunning"));
        assertEquals(View.VISIBLE, layer.findViewById(R.id.small_score_view).getVisibility());

        // A kill: counted for the host, in the feed.
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        // One kill, so the counter reads "1".
        StandIns.waitFor("the kill", 5000, () -> "1".equals(((TextView) layer.findViewById(R.id.my_killed_stv)).getText().toString()));
        View feed = LordsFightOverlayTest.window(room, R.id.warv_kill_feed_tv);
        // Only the part of the first-blood format before its first "%" is compared, since the rest
        // is filled in at run time.
        assertTrue(((TextView) feed.findViewById(R.id.warv_kill_feed_tv)).getText().toString()
                .startsWith(feed.getContext().getString(R.string.warv_first_blood).split("%")[0]));

        // The host dies: he goes on as a warrior, comes back, and the map's point takes him in.
        GameWorld.localPlayerDied();
        // The death dialog is recognised by its title; row 0 of its list is the choice that keeps
        // the vocation.
        StandIns.waitFor("the death", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && layer.getContext().getString(R.string.warv_killed)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_title_tv)).getText().toString()));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list)).performItemClick(null, 0, 0);
        // Reads "1" after this single respawn.
        StandIns.waitFor("the respawn", 5000, () -> "1".equals(GameCore.snapshot().get("respawns")));
        GameWorld.playerRespawned(MiniGameRoom.HOST_NAME);
        StandIns.waitFor("the respawn point", 5000, () -> GameCore.snapshot().get("positions").contains("Bob@20/70/20"));

        // The guest leaves: one player is left, the match is over.
        JsonObject leave = new JsonObject();
        leave.addProperty("gameId", room.roomId);
        // The guest leaves both the lobby server and the game core, so both sides see a single
        // player left.
        dan.request("lobby.lobbyHandler.leaveGame", leave);
        GameCore.playerLeaves((int) dan.uid);
        StandIns.waitFor("the end", 8000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.warv_result_list) != null);
        assertEquals("false", GameCore.snapshot().get("gameRunning"));

        // The leaderboard is polled until both players appear.
        StandIns.waitFor("the leaderboard", 5000, () -> {
            WarVocationRankRsp board = ServerApi2.request(WarVocationRankRsp.class, 13, 1, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        WarVocationRankRsp board = ServerApi2.request(WarVocationRankRsp.class, 13, 1, 0, 20).toBlocking().first();
        assertEquals(UserSession.getInstance().getUserId(), board.data.get(0).boxId);
        // The host's one kill gives a score of 1.
        assertEquals(1, board.data.get(0).score);
        assertEquals("Warrior", board.data.get(0).role);

        // The layer taken down, as when the overlay goes: a death in the world no longer reaches it.
        GameFrameWindow.release();
        GameWorld.localPlayerDied();
        // Passes only if no warv_killed dialog shows within 1000 ms of the death.
        assertFalse(StandIns.await(1000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.choice_title_tv);
            return title != null && layer.getContext().getString(R.string.warv_killed).equals(title.getText().toString());
        }));
        room.close();
    }

    /**
     * Scans every message and keeps the last room message on channel 2, then parses its text JSON
     * and returns the state field. For example, if those messages carry states 1 and then 3, the
     * result is 3. Returns -1 while no such message has arrived.
     */
    private static int state(OverlayPeer peer) {
        JsonObject m = null;
        for (JsonObject msg : peer.messages) {
            if ("com.duowan.mconline.core.jni.GameMessageCenter$RoomMessage".equals(msg.get("type").getAsString())
                    && msg.getAsJsonObject("body").get("channel").getAsInt() == 2) {
                m = msg.getAsJsonObject("body");
            }
        }
        return m == null ? -1 : new JsonParser().parse(m.get("text").getAsString()).getAsJsonObject().get("state").getAsInt();
    }

    /**
     * Returns the list only while the latest dialog is showing and is titled warv_pick_vocation.
     * In every other case it returns null, which is what the wait for the vocations polls on.
     */
    private static ListView vocations() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || !d.getContext().getString(R.string.warv_pick_vocation)
                .equals(((TextView) d.findViewById(R.id.choice_title_tv))
                .getText().toString()) ? null : (ListView) d.findViewById(R.id.choice_list);
    }
}
