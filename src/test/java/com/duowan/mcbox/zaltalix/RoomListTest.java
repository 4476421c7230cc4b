package com.duowan.mcbox.zaltalix;

import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.duowan.mcbox.serverapi.netgen.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The room list of the home screen: filters and the live pushes. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    /**
     * The two hosts are opened before each test and closed after it, so their rooms never outlive
     * the test.
     */
    private OtherPlayer builder;
    private OtherPlayer runner;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        RoomJoinTest.installGame(true);
        builder = new OtherPlayer(30006);
        runner = new OtherPlayer(30007);
    }

    @After
    public void tearDown() throws IOException {
        builder.close();
        runner.close();
    }

    private static ListAdapter rooms(MainActivity home) {
        // The wrapped adapter holds only the rooms, without the list's header row.
        return ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.game_listview)).getAdapter()).getWrappedAdapter();
    }

    private static String names(MainActivity home) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rooms(home).getCount(); i++) {
            // The room names are joined by commas, as in "Castle,Run run"; an empty list gives "".
            s.append(s.length() == 0 ? "" : ",").append(((GameInfo) rooms(home).getItem(i)).getName());
        }
        return s.toString();
    }

    private static void pick(int viewId, int position) {
        // This takes the application's latest popup, so it must be called after the click that
        // opened the filter.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.AbsListView choices = (android.widget.AbsListView) popup.getContentView().findViewById(viewId);
        // The position is passed as both the position and the row id.
        choices.performItemClick(null, position, position);
    }

    @Test
    public void theMapTypeAndVersionFiltersNarrowTheList() throws IOException {
        builder.host("Castle", "0.14.1.0", 4, "", 5);
        runner.host("Run run", "0.13.2.0", 6, "", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoomJoinTest.awaitLogin();
        StandIns.waitFor("both rooms", 10000, () -> rooms(home).getCount() == 2);

        home.findViewById(R.id.game_map_filter).performClick();
        // Grid entry 6 leaves only "Run run", the room hosted with 6 as its fourth argument.
        pick(R.id.grid_view, 6);
        StandIns.waitFor("the parkour room alone", 10000, () -> names(home).equals("Run run"));
        // Entry 0 removes the map filter again: both rooms come back, and the label reads the
        // all-maps text.
        pick(R.id.grid_view, 0);
        StandIns.waitFor("both rooms again", 10000, () -> rooms(home).getCount() == 2);
        org.junit.Assert.assertEquals(home.getString(R.string.map_filter_all),
                ((android.widget.TextView) home.findViewById(R.id.game_map_filter_text)).getText().toString());

        // Entry 1 is the player's own game version (0.14.1.0).
        home.findViewById(R.id.version_filter).performClick();
        pick(R.id.list_view, 1);
        StandIns.waitFor("the room of my version", 10000, () -> names(home).equals("Castle"));
    }

    @Test
    public void playerCountsAndPingsArePushedIntoTheList() throws IOException {
        int gameId = builder.host("Castle", "0.14.1.0", 4, "", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoomJoinTest.awaitLogin();
        StandIns.waitFor("the room", 10000, () -> rooms(home).getCount() == 1);

        // runner enters the room, so the pushed count goes from 1 (the host) to 2 without a
        // reload.
        runner.request("lobby.lobbyHandler.enterGame", "{\"gameId\":" + gameId + "}");
        StandIns.waitFor("the new player count", 10000, () -> ((GameInfo) rooms(home).getItem(0)).getCurPlayers() == 2);
        // The host reports a ping of 42, which must appear on the room's list entry.
        builder.request("connector.entryHandler.ping", "{\"gameId\":" + gameId + ",\"ping\":42}");
        StandIns.waitFor("the host's ping", 10000, () -> ((GameInfo) rooms(home).getItem(0)).getPing() == 42);
    }

    @Test
    public void theListLoadsTwentyRoomsAPageAndMoreOnRequest() throws IOException {
        // The hosts are kept in a list so that the finally block closes every one that was opened,
        // even when a later one fails.
        java.util.List<OtherPlayer> hosts = new java.util.ArrayList<>();
        try {
            // Twenty-one rooms are one more than a page, so the first page shows 20 and the second
            // adds exactly 1.
            for (int i = 0; i < 21; i++) {
                // The numbers 31000 to 31020 stay clear of the ones other tests use.
                OtherPlayer host = new OtherPlayer(31000 + i);
                hosts.add(host);
                host.host("Room " + i, "0.14.1.0", 4, "", 5);
            }
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            RoomJoinTest.awaitLogin();
            StandIns.waitFor("the first page", 10000, () -> rooms(home).getCount() == 20);
            // What the list does when its footer is tapped or pulled.
            ((com.duowan.mcbox.mconline.ui.GamesListFragment) home.getSupportFragmentManager()
                    .findFragmentById(R.id.game_list_fragment)).onLoadMore();
            // The count must reach 21, so the second page is appended to the first, not put in its
            // place.
            StandIns.waitFor("the second page", 10000, () -> rooms(home).getCount() == 21);
        } finally {
            for (OtherPlayer host : hosts) {
                host.close();
            }
        }
    }

    @Test
    public void beforeTheLobbyLoginTheRoomsComeOverHttp() throws IOException {
        builder.host("Castle", "0.14.1.0", 4, "", 5);
        runner.host("Run run", "0.13.2.0", 6, "", 5);
        // This calls the HTTP client directly, with no activity and no lobby login. A first
        // argument of 6 selects the same kind as runner's room, and toBlocking().first() blocks
        // until the answer arrives.
        java.util.List<GameInfo> parkour = com.duowan.zaltalix.core.retrofit.GameListClient.fetchGameList(6, "", 1)
                .toBlocking().first().getGames();
        org.junit.Assert.assertEquals(1, parkour.size());
        org.junit.Assert.assertEquals("Run run", parkour.get(0).getName());
    }
}
