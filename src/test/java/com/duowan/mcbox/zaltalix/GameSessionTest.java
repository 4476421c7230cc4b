package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.HostGameController;
import com.duowan.zaltalix.core.Cpp2Jvm;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.state.GameState;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;

import standin.GameCore;

/**
 * The game session, driven by the game core's reports as the stand-in core makes them:
 * the host's player count and kick, the host leaving; a guest entering and leaving the world.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {
    private OtherPlayer other;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        RoomJoinTest.installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        other = new OtherPlayer(30005);
        // Login is awaited after the other player is opened, so every test starts with the app
        // logged in.
        RoomJoinTest.awaitLogin();
    }

    @After
    public void tearDown() throws IOException {
        other.close();
    }

    /**
     * Queries the room as the other player. The raw reply carries a code and, while the room
     * exists, a game object.
     */
    private JsonObject room(int gameId) throws IOException {
        return other.request("lobby.lobbyHandler.queryGameById", "{\"gameId\":" + gameId + "}");
    }

    @Test
    public void theHostReportsItsPlayersKicksOneAndEndsTheRoomWhenItLeaves() throws IOException {
        RoomCreateTest.accountLogin(50003, "Hosting Hal");
        // makeWorld creates the folder rooms_w4, which the GameState.world path below points at.
        RoomCreateTest.makeWorld("rooms_w4", "Island", 1500000000000L);
        // What CreateGameActivity sends and keeps for the session once the room is created.
        GameConfigParams params = new GameConfigParams();
        params.setName("Hal's island");
        params.setGameVer("0.14.1.0");
        params.setMaxPlayers(5);
        params.setPassword("");
        int[] created = new int[1];
        // The callback stores the new id in GameState and in a one-element array that the wait
        // below can read. onError does nothing, so a failed create shows only as the wait timing
        // out.
        ConnectManager.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                GameInfo info = new GameInfo();
                info.setId(gameId);
                GameState.setInfo(info);
                created[0] = gameId;
            }

            @Override
            public void onError(String message) {
            }
        });
        StandIns.waitFor("the room", 10000, () -> created[0] != 0);
        int gameId = created[0];
        GameState.world = new WorldItem(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/rooms_w4"), "Island", -1);
        HostGameController.getInstance().start();
        StandIns.waitFor("the hosted world", 5000, () -> "host".equals(GameCore.snapshot().get("mode")));

        // The game comes up and the host enters its world; a guest joins the room.
        McGameAgent.getInstance().remoteInit(false, false, 0);
        // The guest also enters the room on the server, which must answer 200.
        assertEquals(200, other.request("lobby.lobbyHandler.enterGame", "{\"gameId\":" + gameId + "}").get("code").getAsInt());
        // The core counts the players in the world: the count goes to the lobby.
        GameCore.playerJoins("Guest", (int) other.uid);
        // Two joins plus the host make three, so the lobby's curPlayers must reach 3.
        GameCore.playerJoins("Third", 30099);
        StandIns.waitFor("the player count", 5000, () -> {
            try {
                return room(gameId).getAsJsonObject("game").get("curPlayers").getAsInt() == 3;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // Kicking the guest must push onKicked to it, drop the count from 3 to 2, and make the
        // server refuse the guest's re-entry with 403.
        HostGameController.getInstance().kickPlayer((int) other.uid);
        assertNotNull(other.awaitPush("onKicked", 5000));
        assertEquals(2, room(gameId).getAsJsonObject("game").get("curPlayers").getAsInt());
        assertEquals(403, other.request("lobby.lobbyHandler.enterGame", "{\"gameId\":" + gameId + "}").get("code").getAsInt());

        // The host leaves its world: the room ends.
        Cpp2Jvm.call(new String[]{"onEvent", "onGameLeave"});
        // The room counts as ended once the query answers 404, and the core's mode must then be
        // back to "idle".
        StandIns.waitFor("the room to end", 5000, () -> {
            try {
                return room(gameId).get("code").getAsInt() == 404;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("idle", GameCore.snapshot().get("mode"));
    }

    @Test
    public void aGuestEnteringAndLeavingTheWorldIsCountedInTheRoom() throws IOException {
        // Here the other player hosts and the app joins as the guest.
        int gameId = other.host("Sky castle", "0.14.1.0", 4, "", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.game_listview);
        // The list has a header, so a wrapped count of 1 means the hosted room is showing, and the
        // click uses position 1 to skip the header.
        StandIns.waitFor("the room", 10000, () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        list.performItemClick(null, 1, 0);
        RoomJoinTest.awaitOverlay();

        // The game side comes up (the overlay asks the core) and the player is in the world.
        McGameAgent.getInstance().remoteInit(true, false, 0);
        // Entering the world raises the room to 2 players, the host and the app user, and the push
        // arrives at the host.
        JsonObject in = other.awaitPush("onPlayerNumUpdated", 5000);
        assertEquals(gameId, in.get("gameId").getAsInt());
        assertEquals(2, in.get("playerNum").getAsInt());

        // Stopping the agent takes the app user out of the world, so the host's next push must
        // show the count back at 1.
        McGameAgent.getInstance().stop();
        assertEquals(1, other.awaitPush("onPlayerNumUpdated", 5000).get("playerNum").getAsInt());
    }
}
