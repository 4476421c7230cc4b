/*
 * Plays one assassin round under Robolectric with the host's overlay and one guest, driving the
 * game through GameCore and GameWorld and the guest through messages. The host starts the room and
 * picks a role from the ready dialog, while the guest's pick arrives as a PlayerSetRoleMsg. At
 * game start the host sends ResetRoleMsgV2 with every role and rearms itself. Kills, the minimap
 * and the end result are then read from overlay windows and dialogs, and the score from the
 * leaderboard service. Every step waits, because the overlay acts asynchronously.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinGameState;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.AssassinRankRsp;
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
import java.util.Collections;
import java.util.List;

import standin.GameCore;
import standin.GameWorld;

/**
 * An assassin room hosted by the lobby's user with a guest: roles taken during the ready
 * countdown, everyone armed as his role when the game starts, kills counted with their combo, the
 * minimap asked for, the result at the end of the game's time, on the assassin leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AssassinOverlayTest {

    /**
     * Prefix of the message class names the room exchanges, joined to each inner class name below.
     */
    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.assassin.";
    /**
     * Two roles: the Ninja has a weapon and a slot-0 equipment piece, the Archer only a weapon.
     * Gold starts at 1500, and each kill adds 300.
     */
    private static final String SETTINGS = "{\"game_time\":8,\"death_time\":1,\"gold\":{\"baseGold\":1500,\"killGold\":300},\"roles\":["
            + "{\"name\":\"Ninja\",\"skin_icon\":\"ninja\",\"weapons\":[{\"id\":267,\"count\":1,\"damage\":0,\"customName\":\"Blade\"}],"
            + "\"equipments\":[{\"slot\":0,\"id\":302,\"count\":1,\"damage\":0}]},"
            + "{\"name\":\"Archer\",\"skin_icon\":\"archer\",\"weapons\":[{\"id\":261,\"count\":1,\"damage\":0,\"customName\":\"Bow\"}]}]}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void theAssassinsAreCountedByTheirKills() throws Exception {
        // Room 17 is also the id that the leaderboard query below reads; the guest is named Dan.
        MiniGameRoom room = MiniGameRoom.host(17, Collections.singletonMap("assassin", SETTINGS), 30801, "Dan");
        OverlayPeer dan = room.guests.get(0);
        // 2/5 counts the host and the one guest.
        StandIns.waitFor("the players listed", 5000, () -> "2/5".equals(((TextView) room.frame()
                .findViewById(R.id.player_count_tv)).getText().toString()));
        room.frame().findViewById(R.id.begin_btn).performClick();

        // Roles during the ready countdown: the host's in his dialog dresses and arms him.
        StandIns.waitFor("the roles", 5000, () -> roleList() != null);
        // Item 0 is the Ninja, first in the settings' roles; the expected inventory entry is
        // id:count:damage:name from its weapon.
        roleList().performItemClick(null, 0, 0);
        StandIns.waitFor("the ninja", 5000, () -> "id:ninja".equals(GameCore.snapshot().get("skin"))
                && GameCore.snapshot().get("inventory").contains("267:1:0:Blade"));
        JsonObject pick = new JsonParser().parse("{\"role\":{\"name\":\"Archer\",\"skin_icon\":\"archer\","
                + "\"weapons\":[{\"id\":261,\"count\":1,\"damage\":0,\"customName\":\"Bow\"}]}}").getAsJsonObject();
        // The message names its sender by client id, which also keys the guest's role in the roles
        // the host sends back.
        pick.addProperty("clientId", MiniGameRoom.clientId(dan));
        room.fromGuest(0, PKG + "AssassinRoleMgr$PlayerSetRoleMsg", pick);

        // The game: everyone's role from the host, the host armed as a ninja again.
        StandIns.waitFor("the game", 15000, () -> AssassinGameState.GAMING.equals(AssassinGameState.getInstance().getState()));
        StandIns.waitFor("the roles sent", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "AssassinRoleMgr$ResetRoleMsgV2") != null);
        JsonObject roles = MiniGameRoom.lastMessage(dan, PKG + "AssassinRoleMgr$ResetRoleMsgV2").getAsJsonObject("roles");
        assertEquals("Archer", roles.getAsJsonObject(MiniGameRoom.clientId(dan)).get("name").getAsString());
        // The host's own role is keyed by p followed by its user id.
        assertEquals("Ninja", roles.getAsJsonObject("p" + UserSession.getInstance().getUserId()).get("name").getAsString());
        // Slot 0 holding 302, the Ninja's equipment, shows that the host was rearmed at game
        // start.
        StandIns.waitFor("armed again", 5000, () -> GameCore.snapshot().get("armor").contains("0=302:1:0"));

        // Two kills in a row: a combo of two, the gold for them.
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        View game = LordsFightOverlayTest.window(room, R.id.assassin_status_tv);
        // Worked gold: the 1500 base plus two kills at 300 each gives 2100, shown alongside the 2
        // kills.
        StandIns.waitFor("the kills", 5000, () -> game.getContext().getString(R.string.assassin_kills, 2, 0, 2100).equals(
                ((TextView) game.findViewById(R.id.assassin_status_tv)).getText().toString()));

        // The minimap shows where the other players stand.
        GameWorld.moveTo("Dan", 5, 64, 7, 0);
        // Dan was moved to 5, 64, 7; the minimap text is expected to list 5 and 7.
        game.findViewById(R.id.assassin_minimap_btn).performClick();
        StandIns.waitFor("the minimap", 5000, () -> {
            // The minimap may open in any overlay window, so all of them are searched.
            for (View v : new OverlayRoomWindows(room.overlay).all()) {
                TextView map = (TextView) v.findViewById(R.id.assassin_minimap_tv);
                if (map != null && map.getText().toString().contains("Dan: 5, 7")) {
                    return true;
                }
            }
            return false;
        });

        // The game's time is out: the result for everyone, and on the leaderboard.
        StandIns.waitFor("the result", 15000, () -> {
            // Only a showing dialog with the result title ends the wait.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && game.getContext().getString(R.string.assassin_result_title)
                    .equals(((TextView) d.findViewById(R.id.choice_title_tv)).getText().toString());
        });
        List<String> rows = OverlayRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row arguments: place 1, the host's nickname, then 2 and 2 from the two kills in a row.
        assertTrue(rows.toString(), rows.contains(game.getContext().getString(R.string.assassin_result_row, 1, nick(), 2, 2)));
        StandIns.waitFor("the leaderboard", 5000, () -> {
            // Polled because the score reaches the service after the result is shown; two rows
            // means one per player.
            AssassinRankRsp board = ServerApi2.queryPage(AssassinRankRsp.class, 17, 1, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        AssassinRankRsp board = ServerApi2.queryPage(AssassinRankRsp.class, 17, 1, 0, 20).toBlocking().first();
        // The host ranks first with score 2 and maxKill 2, from the two kills in a row.
        assertEquals(UserSession.getInstance().getUserId(), board.data.get(0).boxId);
        assertEquals(2, board.data.get(0).score);
        assertEquals(2, board.data.get(0).maxKill);
        room.close();
    }

    /** The host plays as a visitor, whose nickname the stand-in leaves empty. */
    private static String nick() {
        return com.duowan.mcbox.mconlinefloat.common.PlayerManager.getInstance()
                .getPlayer("p" + UserSession.getInstance().getUserId()).nickName;
    }

    private static ListView roleList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null until a dialog is showing, so the roles wait passes only once the ready dialog is
        // up.
        return d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.choice_list);
    }
}
