package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.BaseWarManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.basewar.BaseWarMainFrame;
import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseWarRankRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GameCore;
import standin.GameWorld;

/**
 * A base war room hosted by the lobby's user with a guest: a match the guest leaves fails; the
 * next one asked of the server is taken by both with a side (a side takes half the room), each at his side's base, the base gold, a prop bought in the store, a
 * kill for gold, the match's time out, the winning side's result and leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWarOverlayTest {

    private static final String PKG = "com.duowan.mcbox.mconlinefloat.manager.";
    private static final String SETTINGS = "{\"gt\":10,\"gs\":{\"baseGold\":200,\"firstBlood\":1.5},\"sp\":{"
            + "\"props_st\":[{\"id\":373,\"count\":1,\"damage\":0,\"customName\":\"Potion\",\"gold\":50}],"
            + "\"weapon_st\":[{\"name\":\"Sharpness\",\"gold\":80,\"enchants\":[{\"id\":9,\"level\":1}]}]}}";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void aMatchIsWonByTheSideWithMoreKills() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("basewar", SETTINGS);
        files.put("map_info", "{\"guard\":{\"x\":10,\"y\":64,\"z\":20,\"yaw\":90},\"hunting\":{\"x\":-10,\"y\":64,\"z\":-20,\"yaw\":270}}");
        MiniGameRoom room = MiniGameRoom.host(16, files, 31601, "Dan");
        OverlayPeer dan = room.guests.get(0);
        long hostUid = UserSession.getInstance().getUserId();
        String self = "p" + hostUid;
        // A player without a nickname is taken as still coming in: the host gets one.
        StandIns.game.registerUser(hostUid, "base-war-host", "Hana", "");
        PlayerManager.getInstance().refresh();
        StandIns.waitFor("the host's nickname", 5000, () -> "Hana".equals(PlayerManager.getInstance().getPlayer(self).nickName));
        StandIns.waitFor("the players listed", 5000, () -> "2/5".equals(((TextView) room.frame()
                .findViewById(R.id.player_count_tv)).getText().toString()));
        room.frame().findViewById(R.id.begin_btn).performClick();
        String found = room.overlay.getString(R.string.base_war_match_found);
        String guard = room.overlay.getString(R.string.base_war_guard);

        // A first match, which the guest leaves: it fails for the host, who goes back to ask again.
        StandIns.waitFor("the first match", 5000, () -> dialog(found) != null);
        JsonObject leave = new JsonObject();
        leave.addProperty("gameId", room.roomId);
        leave.addProperty("action", 3);
        leave.addProperty("playerId", dan.uid);
        assertEquals(200, dan.request("lobby.baseWarHandler.gameAction", leave).get("code").getAsInt());
        StandIns.waitFor("the match failed", 5000,
                () -> room.overlay.getString(R.string.base_war_not_started, "Dan退出了比赛").equals(ShadowToast.getTextOfLatestToast()));
        StandIns.waitFor("the countdown after the failure", 8000, () -> BaseWarManager.getInstance().getStage() == BaseWarManager.IDLE);
        room.frame().findViewById(R.id.begin_btn).performClick();

        // The match found: the host takes the guard; the guest asks for the guard too and gets hunting.
        StandIns.waitFor("the match found", 5000, () -> dialog(found) != null);
        StandIns.waitFor("the guest told", 5000, () -> dan.pushes.stream().anyMatch(p -> p.startsWith("onBaseWarState") && p.contains("\"matchId\":2,\"state\":\"found\"")));
        ((ListView) dialog(found).findViewById(R.id.choice_list)).performItemClick(null, 0, 0);
        StandIns.waitFor("the host's side", 5000, () -> {
            JsonObject teams = MiniGameRoom.lastMessage(dan, PKG + "basewar.team.BaseWarTeamInfo");
            return teams != null && teams.getAsJsonArray("guard").size() == 1;
        });
        JsonObject pick = new JsonObject();
        pick.addProperty("clientId", MiniGameRoom.clientId(dan));
        pick.addProperty("team", 1);
        room.fromGuest(0, PKG + "basewar.team.TeamSelectMsg", pick);
        StandIns.waitFor("the guest's side", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "basewar.team.BaseWarTeamInfo")
                .getAsJsonArray("hunting").size() == 1);
        JsonObject take = new JsonObject();
        take.addProperty("gameId", room.roomId);
        take.addProperty("action", 2);
        take.addProperty("playerId", dan.uid);
        assertEquals(200, dan.request("lobby.baseWarHandler.gameAction", take).get("code").getAsInt());

        // It begins: the sides shown, the host at the guard's base, everyone with the base gold, the store open.
        String begins = room.overlay.getString(R.string.base_war_begin);
        StandIns.waitFor("the sides", 5000, () -> dialog(begins) != null);
        assertTrue(GameCore.snapshot().get("positions"), GameCore.snapshot().get("positions").contains(MiniGameRoom.HOST_NAME + "@10/64/20"));
        assertTrue(OverlayRoom.texts(dialog(begins).getWindow().getDecorView()).contains(room.overlay.getString(R.string.base_war_hunting) + ": Dan"));
        StandIns.waitFor("the store", 5000, () -> dialog(room.overlay.getString(R.string.base_war_shop_title, 200)) != null
                && MiniGameRoom.lastMessage(dan, PKG + "strengthenstore.PlayerStrengthenMap") != null);
        assertEquals(200, MiniGameRoom.lastMessage(dan, PKG + "strengthenstore.PlayerStrengthenMap")
                .getAsJsonObject("clientGoldMap").get(MiniGameRoom.clientId(dan)).getAsInt());

        // A potion bought: in the inventory, its price paid.
        ((ListView) dialog(room.overlay.getString(R.string.base_war_shop_title, 200)).findViewById(R.id.choice_list)).performItemClick(null, 0, 0);
        StandIns.waitFor("the potion", 5000, () -> GameCore.snapshot().get("inventory").contains("373:1:0:Potion")
                && dialog(room.overlay.getString(R.string.base_war_shop_title, 150)) != null);

        // The first blood: a kill for the guard, with gold for it.
        GameWorld.playerKilled(MiniGameRoom.HOST_NAME, "Dan");
        StandIns.waitFor("the kill", 5000, () -> statusLine(room, room.overlay.getString(R.string.base_war_progress, 1, 0, "")) != null
                && dialog(room.overlay.getString(R.string.base_war_shop_title, 450)) != null);

        // The time is out: the guard win, on every overlay and on the leaderboard.
        String time = room.overlay.getString(R.string.base_war_timer, 0, 0, 0);
        StandIns.waitFor("the timer", 5000, () -> statusLine(room, time.substring(0, time.indexOf(':') + 2)) != null);
        String won = room.overlay.getString(R.string.base_war_result_title, guard, 1, 0);
        StandIns.waitFor("the result", 15000, () -> dialog(won) != null);
        assertTrue(OverlayRoom.texts(dialog(won).getWindow().getDecorView()).contains(room.overlay.getString(R.string.base_war_result_row, "Hana", guard, 1, 0)));
        StandIns.waitFor("the guest's result", 5000, () -> MiniGameRoom.lastMessage(dan, PKG + "basewar.gaming.GameResult") != null
                && dan.pushes.stream().anyMatch(p -> p.startsWith("onBaseWarState") && p.contains("\"end\"")));
        assertEquals(1, MiniGameRoom.lastMessage(dan, PKG + "basewar.gaming.GameResult").get("winnerTeam").getAsInt());
        StandIns.waitFor("the leaderboard", 5000, () -> {
            BaseWarRankRsp board = ServerApi2.queryPage(BaseWarRankRsp.class, 16, 3, 0, 20).toBlocking().first();
            return board.data != null && board.data.size() == 2;
        });
        BaseWarRankRsp board = ServerApi2.queryPage(BaseWarRankRsp.class, 16, 3, 0, 20).toBlocking().first();
        assertEquals(hostUid, board.data.get(0).boxId);
        assertEquals(1, board.data.get(0).score);
        assertEquals("guard", board.data.get(0).camp);

        // The room's next frame is made while the match's last store gold is still kept: it takes it
        // with its timer and store built.
        Faults faults = new Faults();
        EventBusHelper.register(faults);
        assertTrue(GameFrameWindow.attach(room.overlay) instanceof BaseWarMainFrame);
        EventBusHelper.unregister(faults);
        assertEquals(Collections.emptyList(), faults.seen);
        room.close();
    }

    /** The showing dialog with that title, or null. */
    private static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.choice_title_tv);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** What the event bus caught from its subscribers. */
    public static class Faults {
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void onFault(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    /** The base war line over the game whose text starts so, or null. */
    private static View statusLine(MiniGameRoom room, String start) {
        for (View v : new OverlayRoomWindows(room.overlay).all()) {
            TextView t = (TextView) v.findViewById(R.id.base_war_status_tv);
            if (t != null && t.getText().toString().startsWith(start)) {
                return v;
            }
        }
        return null;
    }
}
