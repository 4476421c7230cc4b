/*
 * Plays an endless game from the choice of heroes to the outcome of the boss level. The host is
 * driven through the overlay's dialog and game window, and the guest through injected messages.
 * World events come from kills made through GameWorld and are checked in GameCore snapshots.
 * SETTINGS and MAP fix every number the test expects: two level-1 monsters worth 5 points each, an
 * upgrade costing 5, a skill cooldown of 30, and a boss level with one monster worth 10. Each step
 * waits for the effect of the one before, since the score, the mob numbering and the level change
 * build on each other.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessManager;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.EndlessRankInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.EndlessRankRsp;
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
 * An endless room hosted by the lobby's user with a guest: heroes picked, a hero's skill,
 * the levels' monsters killed for points, the hero upgraded with them, the boss level won; the
 * outcome reported and on the endless leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessOverlayTest {

    /**
     * Prefix for the in-room message class names used with lastMessage and fromGuest.
     */
    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.endless.";
    /**
     * The first hero type has two heroes, the second of which comes with the upgrade; Archer has a
     * single hero.
     */
    private static final String SETTINGS = "{\"death_time\":1,\"game_time\":300,\"heroTypes\":["
            + "{\"name\":\"狂战士\",\"skin\":\"\",\"heros\":["
            + "{\"upgrade\":5,\"weapons\":[{\"id\":267,\"count\":1,\"damage\":0,\"customName\":\"Sword\",\"enchants\":[{\"id\":9,\"level\":1}]}],\"skills\":[\"召唤狼群\"]},"
            + "{\"upgrade\":0,\"weapons\":[{\"id\":276,\"count\":1,\"damage\":0,\"customName\":\"Diamond\"}],\"skills\":[\"召唤狼群\"]}]},"
            + "{\"name\":\"Archer\",\"skin\":\"\",\"heros\":[{\"upgrade\":9,\"weapons\":[{\"id\":261,\"count\":1,\"damage\":0,\"customName\":\"Bow\"}]}]}],"
            + "\"skills\":{\"召唤狼群\":{\"name\":\"召唤狼群\",\"skill_cd\":30}}}";
    /**
     * Level 1 spawns two monsters of group level 1 (id 32) worth 5 points each; the boss level
     * spawns one monster of id 33 worth 10.
     */
    private static final String MAP = "{\"room_coordinate\":[{\"x\":1,\"y\":64,\"z\":1}],\"jail_coordinate\":[{\"x\":9,\"y\":64,\"z\":9}],"
            + "\"spawns\":[{\"x\":5,\"y\":64,\"z\":5}],\"scenes\":["
            + "{\"grouds\":[{\"count\":2,\"point\":5,\"level\":1}],\"time\":60,\"interval\":1,\"isBoss\":0},"
            + "{\"grouds\":[{\"count\":1,\"point\":10,\"level\":2}],\"time\":60,\"interval\":0,\"isBoss\":1}],"
            + "\"monsterGroupLevel\":[{\"level\":1,\"monsters\":[{\"id\":32}]},{\"level\":2,\"monsters\":[{\"id\":33}]}]}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void anEndlessGameIsWonLevelByLevel() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("endless", SETTINGS);
        files.put("map_info", MAP);
        // The 21 is the same value passed in the leaderboard request at the end.
        MiniGameRoom room = MiniGameRoom.host(21, files, 30401, "Dan");
        OverlayPeer dan = room.guests.get(0);
        StandIns.waitFor("the players listed", 5000, () -> "2/5".equals(((TextView) room.frame()
                .findViewById(R.id.player_count_tv)).getText().toString()));
        room.frame().findViewById(R.id.begin_btn).performClick();

        // Heroes: the host picks in his dialog and gets the hero's sword; the guest picks the archer.
        StandIns.waitFor("the heroes", 5000, () -> dialogList() != null);
        // Item 0 is the first hero type; the sword of its first hero, with enchant 9 at level 1,
        // is what the inventory string shows.
        dialogList().performItemClick(null, 0, 0);
        StandIns.waitFor("the hero's sword", 5000, () -> GameCore.snapshot().get("inventory").contains("267:1:0:Sword::9/1"));
        JsonObject hero = new JsonObject();
        hero.addProperty("clientId", MiniGameRoom.clientId(dan));
        hero.addProperty("heroName", "Archer");
        hero.addProperty("nickName", "Dan");
        // Dan's choice goes in as a PlayerHeroMsg from guest 0, carrying his client id and naming
        // Archer.
        room.fromGuest(0, PKG + "manger.ELHeroMgr$PlayerHeroMsg", hero);

        // Everyone has a hero: level 1 sends its two monsters into the world.
        StandIns.waitFor("level 1", 5000, () -> "gaming".equals(EndlessManager.getInstance().getState())
                && GameCore.snapshot().get("mobs").equals("[monster32#1, monster32#2]"));
        StandIns.waitFor("the guest's level info", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "bean.event.ELLevelInfoEvent") != null);
        assertEquals(2, MiniGameRoom.lastMessage(dan, PKG + "bean.event.ELLevelInfoEvent").get("leftMonsterCount").getAsInt());

        // The hero's skill summons a pack of wolves and cools down.
        View game = gameWindow(room);
        // The first child of the skill bar is the hero's only skill; the wolves and the cooldown
        // of 30 (skill_cd) are asserted straight after the click, without a wait.
        View skill = ((ViewGroup) game.findViewById(R.id.endless_skill_bar)).getChildAt(0);
        skill.findViewById(R.id.main_layer).performClick();
        assertTrue(GameCore.snapshot().get("mobs").endsWith("wolf, wolf, wolf]"));
        assertEquals("30", ((TextView) skill.findViewById(R.id.cd_time_view)).getText().toString());

        // A monster killed scores 5, enough to upgrade: the hero's next level brings its weapon.
        GameWorld.mobKilled(MiniGameRoom.HOST_NAME, "monster32#1");
        StandIns.waitFor("the upgrade", 5000, () -> game.findViewById(R.id.endless_upgrade_btn).getVisibility() == View.VISIBLE);
        assertEquals(game.getContext().getString(R.string.endless_score, 1, 5),
                ((TextView) game.findViewById(R.id.endless_score_tv)).getText().toString());
        // The upgrade spends the 5 points: the Diamond replaces the Sword, and the score line goes
        // from 1 and 5 to 2 and 0.
        game.findViewById(R.id.endless_upgrade_btn).performClick();
        StandIns.waitFor("the upgraded hero", 5000, () -> GameCore.snapshot().get("inventory").contains("276:1:0:Diamond")
                && !GameCore.snapshot().get("inventory").contains("Sword"));
        assertEquals(game.getContext().getString(R.string.endless_score, 2, 0),
                ((TextView) game.findViewById(R.id.endless_score_tv)).getText().toString());

        // The guest clears level 1; the boss level follows; its boss scores for both.
        GameWorld.mobKilled("Dan", "monster32#2");
        StandIns.waitFor("the boss", 5000, () -> GameCore.snapshot().get("mobs").contains("monster33#3"));
        GameWorld.mobKilled("Dan", "monster33#3");
        // The won text is cut at its first format specifier, so the title is matched by prefix
        // whatever fills the rest.
        String won = game.getContext().getString(R.string.endless_won).split("%")[0];
        StandIns.waitFor("the outcome", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_title_tv)).getText().toString().startsWith(won));
        // The rows are compared whole, so nickname, hero and both figures must agree; the host's
        // row has an empty nickname.
        List<String> rows = OverlayRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains(game.getContext().getString(R.string.endless_result_row, "Dan", "Archer", 15, 2)));
        assertTrue(rows.toString(), rows.contains(game.getContext().getString(R.string.endless_result_row, "", "狂战士", 15, 1)));

        // (The host plays as a visitor, who has no nickname.) The result is on the endless leaderboard, with each player's hero.
        StandIns.waitFor("the leaderboard", 5000, () -> {
            // Polled until one run is ranked; that run has to list both players.
            EndlessRankRsp board = ServerApi2.request(EndlessRankRsp.class, 21, 3, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 1;
        });
        List<EndlessRankInfo> run = ServerApi2.request(EndlessRankRsp.class, 21, 3, 0, 20).toBlocking().first().data.get(0)._players;
        assertEquals(2, run.size());
        // The test does not rely on the order of the players, so Archer is checked in whichever
        // entry carries Dan's uid.
        assertEquals("Archer", run.get(0).uid == dan.uid ? run.get(0).hero : run.get(1).hero);
        room.close();
    }

    private static ListView dialogList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, which lets the caller's wait retry.
        return d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.choice_list);
    }

    private static View gameWindow(MiniGameRoom room) {
        // The game window is the one that holds the skill bar; if none does, the test fails.
        for (View v : new OverlayRoomWindows(room.overlay).all()) {
            if (v.findViewById(R.id.endless_skill_bar) != null) {
                return v;
            }
        }
        throw new AssertionError("no game window");
    }
}
