/*
 * Runs one reckless hero race with the lobby's user as host and one guest. The guest's side is
 * read only through the last messages it received: game state, skill casts and goal notices. The
 * host's side is read from the game core snapshot and the overlay's windows and dialogs. Game
 * settings and map are passed as JSON files when the room is hosted. The leaderboard is queried
 * until both players appear.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.manager.recklesshero.RecklessHeroManager;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.RecklessHeroRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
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
 * A reckless hero race hosted by the lobby's user with a guest: started from the frame, the
 * guest told, both sent to the start with their skills; a skill on oneself and one on the guest;
 * the guest strikes the goal first, the host after; the places shown and on the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class RecklessHeroOverlayTest {

    /**
     * Two skills: dash on oneself (15 s cooldown, MOVEMENT_SPEED for 60 at amplifier 2) and slow
     * for another player (20 s cooldown, MOVEMENT_SLOWDOWN for 60 at 1).
     */
    private static final String SETTINGS = "{\"skills\":["
            + "{\"name\":\"dash\",\"forOther\":false,\"cdTime\":15,\"icon\":\"http://127.0.0.1:1/dash.png\","
            + "\"buff\":[{\"effectName\":\"MOVEMENT_SPEED\",\"duration\":60,\"amplifier\":2}]},"
            + "{\"name\":\"slow\",\"forOther\":true,\"cdTime\":20,\"icon\":\"http://127.0.0.1:1/slow.png\","
            + "\"buff\":[{\"effectName\":\"MOVEMENT_SLOWDOWN\",\"duration\":60,\"amplifier\":1}]}]}";
    /**
     * The race runs along x, and the start point 3/65/3 is where the host is expected after the
     * race begins.
     */
    private static final String MAP = "{\"mapDirection\":\"x\",\"start\":{\"x\":3,\"y\":65,\"z\":3,\"yaw\":90}}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void theRaceIsRunToTheGoal() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("recklesshero", SETTINGS);
        files.put("map_info", MAP);
        // Game 15 is hosted with the two files under their keys, plus one guest with uid 30601.
        MiniGameRoom room = MiniGameRoom.host(15, files, 30601, "Dan");
        OverlayPeer dan = room.guests.get(0);
        // 2/5 means the host and the guest are both listed.
        StandIns.waitFor("the players listed", 5000, () -> "2/5".equals(((TextView) room.frame()
                .findViewById(R.id.player_count_tv)).getText().toString()));
        room.frame().findViewById(R.id.begin_btn).performClick();
        // state() reads the guest's last game-state message, so this proves the guest was told.
        StandIns.waitFor("the guest told", 5000, () -> state(dan) == RecklessHeroManager.STARTED);

        // The race runs after a short wait: the host is at the start, with his two skills.
        StandIns.waitFor("the race", 8000, () -> state(dan) == RecklessHeroManager.ROUND);
        // The host's entry in positions is the name, an @, and the map's start coordinates.
        StandIns.waitFor("the start", 5000, () -> GameCore.snapshot().get("positions").contains("Bob@3/65/3"));
        View tip = LordsFightOverlayTest.window(room, R.id.reckless_skill_bar);
        ViewGroup skills = (ViewGroup) tip.findViewById(R.id.reckless_skill_bar);
        // Both skills from SETTINGS must show in the bar before one is used.
        StandIns.waitFor("the skills", 5000, () -> skills.getChildCount() == 2);

        // A skill on himself; one on the guest, through the target dialog.
        skills.getChildAt(0).findViewById(R.id.main_layer).performClick();
        // The effect shows as name:duration:amplifier, here the dash buff's 60 and 2.
        StandIns.waitFor("the dash", 5000, () -> GameCore.snapshot().get("effects").contains("MOVEMENT_SPEED:60:2"));
        // The cooldown view starts at the dash's cdTime of 15.
        StandIns.waitFor("its cooldown", 5000, () -> "15".equals(((TextView) skills.getChildAt(0).findViewById(R.id.cd_time_view)).getText().toString()));
        skills.getChildAt(1).findViewById(R.id.main_layer).performClick();
        // A skill for another player opens a target dialog; row 0 is the guest, the only other
        // player.
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
        targets.performItemClick(null, 0, 0);
        StandIns.waitFor("the slow on the guest", 5000, () -> {
            // The cast reaches the guest as a BuffSkillInfo naming the skill and the guest's own
            // client id.
            JsonObject cast = MiniGameRoom.lastMessage(dan, "com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.BuffSkillInfo");
            return cast != null && "slow".equals(cast.get("skillName").getAsString())
                    && MiniGameRoom.clientId(dan).equals(cast.get("clientId").getAsString());
        });

        // The guest strikes the goal first, then the host: the race is over.
        GameWorld.attackBlock("Dan", 41);
        // The guest's strike must be acknowledged before the host strikes, so their places are 1
        // and 2.
        StandIns.waitFor("the first place", 5000, () -> MiniGameRoom.lastMessage(dan,
                "com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GoalInfo") != null);
        GameWorld.attackBlock(MiniGameRoom.HOST_NAME, 41);
        // The result dialog is the one with the result title and two rows.
        StandIns.waitFor("the places", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((TextView) d.findViewById(R.id.choice_title_tv)).getText().toString()
                    .equals(tip.getContext().getString(R.string.reckless_result_title))
                    && ((ListView) d.findViewById(R.id.choice_list)).getAdapter().getCount() == 2;
        });
        List<String> rows = OverlayRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Only the format up to the %3 placeholder is used, filled with place 1 and the guest's
        // name.
        String goal = tip.getContext().getString(R.string.reckless_goal).split("%3")[0];
        // The first text is the title, so the first place row is at index 1.
        assertTrue(rows.toString(), rows.get(1).startsWith(String.format(goal, 1, "Dan")));
        StandIns.waitFor("the guests' end", 5000, () -> state(dan) == RecklessHeroManager.GAME_OVER);

        StandIns.waitFor("the leaderboard", 5000, () -> {
            // Polled until both players are on the board, since results reach it asynchronously.
            RecklessHeroRankRsp board = ServerApi2.request(RecklessHeroRankRsp.class, 15, 3, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        RecklessHeroRankRsp board = ServerApi2.request(RecklessHeroRankRsp.class, 15, 3, 0, 20).toBlocking().first();
        // The guest, who finished first, leads the board with a score of 1.
        assertEquals(dan.uid, board.data.get(0).boxId);
        assertEquals(1, board.data.get(0).score);
        room.close();
    }

    /**
     * Returns -1 until the peer has received any game-state message.
     */
    private static int state(OverlayPeer peer) {
        JsonObject s = MiniGameRoom.lastMessage(peer, "com.duowan.mcbox.mconlinefloat.common.GameRequester$GameStateMsg");
        return s == null ? -1 : s.get("state").getAsInt();
    }
}
