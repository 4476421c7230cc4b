/*
 * Walks the played-games record from the server through to the screens. A helper has the other
 * player host a room, enters it as the app user, sets the game state from the host's query,
 * fetches the room's players and saves them. The test then opens the profile and follows its
 * played entry into the history list and then the room's detail. From the detail screen it sends a
 * friend request and a report, and checks each one on the server side.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.user.MyInfoPageActivity;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.zaltalix.ui.user.GameHistoryActivity;
import com.duowan.mcbox.zaltalix.ui.user.RecentPlayDetailActivity;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.mconline.core.room.RoomManager;
import com.duowan.zaltalix.core.state.GameState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/** The game record: rooms played, the players met there, adding one and reporting one. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** The app user plays in the other player's room, and the room's player list is recorded. */
    static void playInRoomOf(Players.Other host, String roomName) {
        JsonObject room = new JsonObject();
        room.addProperty("name", roomName);
        room.addProperty("creatorName", "host");
        room.addProperty("maxPlayers", 4);
        // The host creates the room directly on the server; the returned gameId ties every later
        // call to this room.
        int gameId = host.request("lobby.lobbyHandler.gameCreated", room).get("gameId").getAsInt();
        // The app user enters through the app's own request path, blocking for the first reply, so
        // the room holds both players before the lookups below.
        ApiErrorParser.request("lobby.lobbyHandler.enterGame", "{\"gameId\":" + gameId + ",\"playerName\":\"me\"}",
                com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp.class).toBlocking().first();
        JsonObject game = host.request("lobby.lobbyHandler.queryGameById", "gameId", gameId).getAsJsonObject("game");
        // GameState is filled from the host's server view of the room.
        GameState.setInfo(new Gson().fromJson(game, GameInfo.class));
        AtomicReference<GamePlayersInfoRsp> players = new AtomicReference<>();
        // getGamePlayers answers through a callback. The callback fills the reference, and the
        // wait polls it until it is set.
        ServerApi2.getGamePlayers(gameId, players::set, null);
        StandIns.waitFor("the room's players", 5000, () -> players.get() != null);
        // What the overlay's service does with each player list of the room being played.
        RoomManager.getInstance().savePlayers(players.get()).close();
    }

    @Test
    public void aPlayerMetInARoomIsAddedAndReported() {
        Players.logInApp(24001, "Quinn");
        try (Players.Other pia = Players.other(24002, "Pia")) {
            playInRoomOf(pia, "Castle");

            MyInfoPageActivity me = Robolectric.buildActivity(MyInfoPageActivity.class).setup().get();
            // The played entry on the profile starts the history screen; its intent is taken from
            // the shadow and used to build that screen, so any extras it carries reach the list.
            me.findViewById(com.duowan.mcbox.mconline.R.id.rl_played).performClick();
            Intent history = shadowOf(me).getNextStartedActivity();
            GameHistoryActivity rooms = Robolectric.buildActivity(GameHistoryActivity.class, history).setup().get();
            ListView roomList = (ListView) rooms.findViewById(R.id.lv_game_history);
            // Exactly one room is expected: the one played above.
            StandIns.waitFor("the rooms played", 5000, () -> roomList.getAdapter().getCount() == 1);
            View roomRow = roomList.getAdapter().getView(0, null, roomList);
            assertEquals("Castle", ((TextView) roomRow.findViewById(R.id.tv_game_name)).getText().toString());
            // The row shows the host player's name, not the creatorName "host" that was sent when
            // the room was created.
            assertEquals("Pia", ((TextView) roomRow.findViewById(R.id.tv_host_name)).getText().toString());
            // Clicking the row starts the detail screen for that room, built below from the
            // started intent.
            roomList.performItemClick(roomRow, 0, 0);

            RecentPlayDetailActivity players = Robolectric.buildActivity(RecentPlayDetailActivity.class,
                    shadowOf(rooms).getNextStartedActivity()).setup().get();
            ListView playerList = (ListView) players.findViewById(R.id.list_view);
            // The adapter may be set late, so the wait checks it for null first. Two rows are
            // expected: the host and the app user.
            StandIns.waitFor("the players met", 5000, () -> playerList.getAdapter() != null && playerList.getAdapter().getCount() == 2);
            View piaRow = playerList.getAdapter().getView(0, null, playerList);
            // Row 0 is the host, which its visible host tip marks.
            assertEquals(View.VISIBLE, piaRow.findViewById(R.id.host_tip_view).getVisibility());
            piaRow.findViewById(R.id.make_friend_btn).performClick();
            // Adding a friend from the row must reach the host as an onApplyFriend push carrying
            // the app user's id.
            assertEquals(24001, pia.awaitPush("onApplyFriend").get("boxId").getAsInt());

            piaRow.findViewById(R.id.menu_btn).performClick();
            // The row menu is a popup window. Its report button opens the report dialog, which is
            // waited for before its submit button is pressed.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.report_btn).performClick();
            StandIns.waitFor("the report dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.report_submit_btn) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.report_submit_btn).performClick();
            // The report is confirmed through the server's count of reports against the host's id,
            // which must reach 1.
            StandIns.waitFor("the report", 5000, () -> ReportRequests.getBeReportCount(24002).toBlocking().first().data.total == 1);
        }
    }
}
