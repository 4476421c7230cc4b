package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortGameStateMgr;
import com.duowan.mcbox.mconlinefloat.view.WatchFortSelectHeroView;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.WatchFortRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import standin.GameCore;
import standin.GameWorld;

/**
 * A watch fort room (mode 14) hosted by the lobby's user with a guest: teams picked and evened
 * before the host starts, the heroes picked (the guest's given when the pick's time is out), the
 * host armed as his hero, kills of the other team scored with the combo told, the wither core
 * struck, the victory, and the players on the watch fort leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFortOverlayTest {

    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.watchfort.";
    private static final String HEROES = "{\"data\":["
            + "{\"title\":\"Guard\",\"name\":\"Knight\",\"inventory\":[{\"id\":267,\"count\":1,\"damage\":0,\"customName\":\"Blade\"}],"
            + "\"buff\":[{\"effectName\":\"speed\",\"customName\":\"Speed\",\"duration\":100,\"amplifier\":0}]},"
            + "{\"title\":\"Lord\",\"name\":\"Dragon\",\"lock\":true,\"unlockType\":3},"
            + "{\"title\":\"Hunter\",\"name\":\"Archer\",\"inventory\":[{\"id\":261,\"count\":1,\"damage\":0,\"customName\":\"Bow\"}]}]}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void theTeamThatBreaksTheOtherCoreWins() throws Exception {
        MiniGameRoom room = MiniGameRoom.host(14, Collections.singletonMap("watchfort", HEROES), 30901, "Eve");
        OverlayPeer eve = room.guests.get(0);
        String eveId = String.valueOf(eve.uid);
        Context app = RuntimeEnvironment.getApplication();
        String pickTeam = app.getString(R.string.wf_pick_team);
        String victory = app.getString(R.string.wf_victory);

        // The guest, come in after the host's frame, has the map's heroes.
        StandIns.waitFor("the heroes shared", 5000, () -> MiniGameRoom.lastMessage(eve,
                "com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocationInfo") != null);

        // The teams: the host takes the stone team; alone he may not start; the guest takes the wither team.
        StandIns.waitFor("the team pick", 10000, () -> rows(pickTeam) != null && rows(pickTeam).size() == 3);
        list(pickTeam).performItemClick(null, 0, 0);
        StandIns.waitFor("the host seated", 5000, () -> rows(pickTeam).get(0).endsWith(MiniGameRoom.HOST_NAME));
        list(pickTeam).performItemClick(null, 2, 0);
        StandIns.await(500, () -> false);
        assertEquals(0, WatchFortGameStateMgr.getInstance().getStage());
        JsonObject pick = new JsonParser().parse("{\"team\":2,\"position\":-1,\"player\":{\"clientId\":\"" + eveId + "\"}}")
                .getAsJsonObject();
        room.fromGuest(0, PKG + "team.WatchFortPlayerSelectTeam", pick);
        StandIns.waitFor("the guest seated", 5000, () -> app.getString(R.string.wf_join_wither, "Eve").equals(rows(pickTeam).get(1)));
        list(pickTeam).performItemClick(null, 2, 0);

        // The fort loads, the teams are set, the host goes on to the heroes.
        StandIns.waitFor("the teams set", 10000, () -> rows(app.getString(R.string.wf_teams_set)) != null);
        list(app.getString(R.string.wf_teams_set)).performItemClick(null, 0, 0);
        StandIns.waitFor("the heroes", 5000, () -> heroGrid() != null && heroGrid().getAdapter().getCount() == 3);
        View pickView = heroGrid().getRootView();
        View picker = heroGrid();
        while (!(picker instanceof WatchFortSelectHeroView)) {
            picker = (View) picker.getParent();
        }
        heroGrid().performItemClick(null, 0, 0);
        pickView.findViewById(R.id.wf_hero_confirm_btn).performClick();
        StandIns.waitFor("the host's hero", 5000, () -> {
            JsonObject heroes = MiniGameRoom.lastMessage(eve, PKG + "hero.HeroSelectTeamInfo");
            return heroes != null && "Knight".equals(heroes.getAsJsonArray("stoneTeam").get(0).getAsJsonObject().get("heroName").getAsString());
        });

        // The pick's time runs out: the guest gets the first free hero, the game starts, the host is armed.
        StandIns.waitFor("the game", 40000, () -> WatchFortGameStateMgr.getInstance().getStage() == 5);
        JsonObject heroes = MiniGameRoom.lastMessage(eve, PKG + "hero.HeroSelectTeamInfo");
        assertEquals("Knight", heroes.getAsJsonArray("witherTeam").get(0).getAsJsonObject().get("heroName").getAsString());
        StandIns.waitFor("the knight's kit", 5000, () -> GameCore.snapshot().get("inventory").contains("267:1:0:Blade"));

        // Two kills of the other team: the stone team's score, the host's combo told to him.
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Eve");
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Eve");
        StandIns.waitFor("the score", 5000, () -> "02".equals(((TextView) room.frame().findViewById(R.id.stone_team_score_tv))
                .getText().toString()));
        assertEquals("00", ((TextView) room.frame().findViewById(R.id.wither_team_score_tv)).getText().toString());
        StandIns.waitFor("the combo", 5000, () -> rows(app.getString(R.string.wf_stone_team)) != null
                && rows(app.getString(R.string.wf_stone_team)).contains(app.getString(R.string.wf_kill_combo, MiniGameRoom.HOST_NAME, 2)));

        // The wither core struck ends the game: victory.
        GameWorld.attackBlock(MiniGameRoom.HOST_NAME, 152);
        StandIns.waitFor("the result", 5000, () -> rows(victory) != null);
        assertTrue(rows(victory).toString(),
                rows(victory).contains(app.getString(R.string.wf_result_row, MiniGameRoom.HOST_NAME, "Knight", 2, 0)));
        assertTrue(rows(victory).contains(app.getString(R.string.wf_result_row, "Eve", "Knight", 0, 2)));

        StandIns.waitFor("the leaderboard", 5000, () -> {
            WatchFortRankRsp board = ServerApi2.queryPage(WatchFortRankRsp.class, 14, 1, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        WatchFortRankRsp board = ServerApi2.queryPage(WatchFortRankRsp.class, 14, 1, 0, 20).toBlocking().first();
        assertEquals(UserSession.getInstance().getUserId(), board.data.get(0).boxId);
        assertEquals(2, board.data.get(0).score);
        assertEquals("Knight", board.data.get(0).role);
        room.close();
        // The hero picker went with the game: it hears no more of the heroes.
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(picker));
    }

    private static ListView list(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) shown.findViewById(R.id.choice_title_tv);
            if (shown.isShowing() && t != null && t.getText().toString().equals(title)) {
                d = shown;
            }
        }
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.choice_title_tv);
        return t == null || !d.isShowing() || !title.equals(t.getText().toString()) ? null : (ListView) d.findViewById(R.id.choice_list);
    }

    private static List<String> rows(String title) {
        ListView l = list(title);
        if (l == null) {
            return null;
        }
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(l.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static GridView heroGrid() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            GridView g = (GridView) shown.findViewById(R.id.all_hero_gv);
            if (shown.isShowing() && g != null) {
                return g;
            }
        }
        return null;
    }
}
