/*
 * Tests the side menu's history screen over two caches: RecentGameCache for joined rooms and
 * RecentCreateGameCache for created ones. Each test runs with the game installed, a connected
 * Wi-Fi network, and a second player, host, connected as uid 30004 and closed after the test.
 * Joined rooms are checked against the server for whether they are still open. Created rooms are
 * rebuilt from their world, and a room whose world is gone is offered for deletion.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.ui.CreateGameActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.mconline.core.cache.RecentGameCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The recent rooms of the side menu: rejoin a joined room, re-create a created one. */
@RunWith(RobolectricTestRunner.class)
public class RecentRoomsTest {
    /**
     * The second player, who owns the rooms; room() uses its uid as creator.
     */
    private OtherPlayer host;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        RoomJoinTest.installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        // Reports an active, connected Wi-Fi network through the ConnectivityManager shadow for
        // the room screens.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host = new OtherPlayer(30004);
        RoomJoinTest.awaitLogin();
    }

    @After
    public void tearDown() throws IOException {
        host.close();
    }

    private GameInfo room(int id, String name, String map) {
        GameInfo info = new GameInfo();
        info.setId(id);
        info.setCreatorId((int) host.uid);
        info.setName(name);
        info.setGameMap(map);
        info.setGameMode(4);
        info.setGameVer("0.14.1.0");
        info.setMaxPlayers(5);
        info.setPassword("");
        return info;
    }

    @Test
    public void aJoinedRoomThatIsStillOpenIsJoinedAgainAndAClosedOneIsNot() throws IOException {
        // Only the room that host.host creates is on the server, so the entry with id open + 100
        // serves as the closed one.
        int open = host.host("Sky castle", "0.14.1.0", 4, "", 5);
        RecentGameCache.getInstance().add(room(open + 100, "Closed long ago", ""));
        // Added second but shown first: the clicks below expect the later-added entry at position
        // 0.
        RecentGameCache.getInstance().add(room(open, "Sky castle", ""));
        HistoryRoomActivity history = Robolectric.buildActivity(HistoryRoomActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.join_recently_fragment).getVisibility());
        ListView joined = (ListView) history.findViewById(R.id.my_recent_joined_listview);
        assertEquals(2, joined.getAdapter().getCount());
        // The server's answer marks the rooms that are still open.
        StandIns.waitFor("the open room", 10000, () -> RecentGameCache.getInstance().getItems().get(0).isActive());

        // Position 1, the closed room, gives the not-exist toast and no join; position 0 then
        // joins, and awaitOverlay waits for the game overlay.
        joined.performItemClick(null, 1, 1);
        assertEquals(history.getString(R.string.game_room_not_exit), ShadowToast.getTextOfLatestToast());
        joined.performItemClick(null, 0, 0);
        RoomJoinTest.awaitOverlay();
    }

    @Test
    public void aCreatedRoomIsCreatedAgainFromItsWorldOrDroppedWhenTheWorldIsGone() throws IOException {
        // The Island world exists before the screens load, so its entry can be recreated; no
        // folder is ever made for Deleted world.
        RoomCreateTest.makeWorld("rooms_w3", "Island", 1500000000000L);
        HistoryRoomActivity visitor = Robolectric.buildActivity(HistoryRoomActivity.class).setup().get();
        // Before accountLogin the screen shows the visitor tip instead of the lists.
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.visitor_tip_layer).getVisibility());

        RoomCreateTest.accountLogin(50002, "Sam");
        RecentCreateGameCache.getInstance().add(room(7, "Lost room", "Deleted world"));
        GameInfo island = room(8, "My island", "Island");
        island.setPassword("4321");
        RecentCreateGameCache.getInstance().add(island);
        // which_page 0 opens the created-rooms page.
        Intent createdPage = new Intent(RuntimeEnvironment.getApplication(), HistoryRoomActivity.class).putExtra("which_page", 0);
        HistoryRoomActivity history = Robolectric.buildActivity(HistoryRoomActivity.class, createdPage).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.create_recently_fragment).getVisibility());
        ListView created = (ListView) history.findViewById(R.id.my_recent_create_listview);
        assertEquals(2, created.getAdapter().getCount());

        // The cache's order decides the rows, so the island's row is looked up rather than
        // assumed; the other row is 1 - islandRow, which is 0 or 1.
        int islandRow = RecentCreateGameCache.getInstance().getItems().indexOf(island);
        created.performItemClick(null, islandRow, islandRow);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(CreateGameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("My island", again.getStringExtra("roomName"));
        assertEquals("Island", again.getStringExtra("mapName"));
        assertEquals(4, again.getIntExtra("gameMode", 0));
        // The recreate intent carries the room's name, map, mode and password.
        assertEquals("4321", again.getStringExtra("password"));

        // The lost room's world is missing, so the click shows the delete tip; confirming with
        // ok_button2 drops it, leaving the island as the only row.
        created.performItemClick(null, 1 - islandRow, 1 - islandRow);
        assertTrue(RoomJoinTest.dialogText().contains(history.getString(R.string.history_delete_tip)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
        assertEquals(1, created.getAdapter().getCount());
        assertEquals("My island", RecentCreateGameCache.getInstance().getItems().get(0).getName());
    }
}
