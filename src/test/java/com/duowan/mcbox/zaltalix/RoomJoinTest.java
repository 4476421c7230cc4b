/*
 * Robolectric tests that join a room another player hosts, either from the home screen's list or
 * from the search screen by room id, and that check the refusals on the way. The tests observe
 * four things: the next started activity, the latest toast, the latest dialog and GameCore's
 * snapshot. setUp records the game package as installed and reports a connected Wi-Fi network. It
 * also opens the host, which tearDown closes. The servers start once per JVM before any
 * Application exists. Each test has the host create a room, builds the home screen, waits for the
 * login and the exact room count, then taps and polls the main looper through StandIns.
 * installGame, awaitLogin and awaitOverlay are package-visible so RoomListTest can reuse them.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;
import com.duowan.mcbox.mconline.ui.switchversion.DownloadGameActivity;
import com.duowan.mcbox.zaltalix.support.LoginChecker;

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

import standin.GameCore;

/**
 * Joining a room from the home screen's list or a search by id, up to the intent
 * that starts the game overlay, and the ways the join chain refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJoinTest {
    /**
     * The other player who hosts each test's room; its uid is what the game core's joinId must
     * equal after a join.
     */
    private OtherPlayer host;

    @BeforeClass
    public static void servers() throws IOException {
        // start returns at once when the servers already run, so every test class can call it
        // safely before its Application is built.
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        // Every test begins with the game installed; only the download test removes it, after the
        // list has loaded.
        installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app is given an active, connected Wi-Fi network, so its network checks pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each OtherPlayer in these tests is built with its own number; this one differs from
        // those RoomListTest uses.
        host = new OtherPlayer(30001);
    }

    @After
    public void tearDown() throws IOException {
        // Closing the host after each test matters because the next test waits for an exact room
        // count.
        host.close();
    }

    static void installGame(boolean installed) {
        Context app = RuntimeEnvironment.getApplication();
        if (installed) {
            PackageInfo mc = new PackageInfo();
            mc.packageName = "com.mojang.minecraftpe";
            mc.versionName = "0.14.1.0";
            shadowOf(app.getPackageManager()).installPackage(mc);
        } else {
            shadowOf(app.getPackageManager()).removePackage("com.mojang.minecraftpe");
        }
    }

    /**
     * Waits for this test's visitor login, then has the lobby connection log in again: the
     * connection is a process-wide singleton that an earlier test may have opened for another
     * visitor, which a process of the app never sees.
     */
    static void awaitLogin() {
        // Polls for up to 10 s until LoginChecker reports a login, then forces the lobby
        // connection to log in again as this visitor.
        StandIns.waitFor("the login", 10000, LoginChecker::isLoggedIn);
        StandIns.reconnectLobby();
    }

    private static MainActivity homeWithRooms(int rooms) {
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist before the wait.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.game_listview);
        awaitLogin();
        // The list's adapter is a HeaderViewListAdapter, so the count is read from the wrapped
        // adapter, which holds only the rooms.
        StandIns.waitFor("the rooms", 10000, () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rooms);
        return home;
    }

    private static void tapRoom(MainActivity home, int index) {
        ((ListView) home.findViewById(R.id.game_listview)).performItemClick(null, index + 1, 0);
        // The condition is never true, so this only runs the main looper for 300 ms and lets the
        // click's work and dialogs happen.
        StandIns.await(300, () -> false);
    }

    static Intent awaitOverlay() {
        // A one-element array carries the found intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        StandIns.waitFor("the game overlay", 10000, () -> {
            // Each poll removes one started intent, so intents for other activities are consumed
            // and skipped until the overlay's action appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && "com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity".equals(next.getAction())) {
                started[0] = next;
            }
            // Once found, started[0] stays set, so the wait ends at the next check.
            return started[0] != null;
        });
        return started[0];
    }

    static String toast(Context context, int resId) {
        return context.getString(resId);
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        // Reads every text shown in the latest dialog, starting from its window's decor view.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their labels and contents land in the
            // text, one per line.
            text.append(((TextView) view).getText()).append('\n');
        }
        // A depth-first walk through every child of each ViewGroup.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void tappingARoomJoinsItAndStartsTheGameOverlay() throws IOException {
        // An open room with an empty password; the tap should lead straight to the overlay intent,
        // which must carry the is_udp extra.
        host.host("Sky castle", "0.14.1.0", 4, "", 5);
        tapRoom(homeWithRooms(1), 0);
        assertTrue(awaitOverlay().hasExtra("is_udp"));
        // The join is complete only once GameCore is in player mode with the host's uid as its
        // join id.
        StandIns.waitFor("the game core in player mode", 5000, () -> "player".equals(GameCore.snapshot().get("mode")));
        assertEquals(String.valueOf(host.uid), GameCore.snapshot().get("joinId"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLetsThePlayerIn() throws IOException {
        // A room with password "1234"; the tap opens the password dialog instead of joining.
        host.host("Locked", "0.14.1.0", 4, "1234", 5);
        MainActivity home = homeWithRooms(1);
        tapRoom(home, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.paswd_edit);
        password.setText("0000");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(home.getString(R.string.input_paswd_error_tip), ShadowToast.getTextOfLatestToast());
        // After the wrong password, the error toast shows and no activity at all has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same dialog stays open, and the right password lets the join go on to the overlay.
        password.setText("1234");
        dialog.findViewById(R.id.ok_button).performClick();
        awaitOverlay();
    }

    @Test
    public void aFullRoomIsNotJoined() throws IOException {
        // The last argument is 1 here and 5 in the other tests; that is the only difference that
        // makes this room full.
        host.host("Full house", "0.14.1.0", 4, "", 1);
        MainActivity home = homeWithRooms(1);
        tapRoom(home, 0);
        String full = home.getString(R.string.full_room_tip);
        StandIns.waitFor("the full-room notice", 5000, () -> full.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRoomItsHostClosedIsNotJoined() throws IOException {
        int gameId = host.host("Closing", "0.14.1.0", 4, "", 5);
        MainActivity home = homeWithRooms(1);
        // The host leaves after the list has shown its room, so the list still offers it but the
        // join finds it closed.
        host.request("lobby.lobbyHandler.leaveGame", "{\"gameId\":" + gameId + "}");
        tapRoom(home, 0);
        String closed = home.getString(R.string.host_outline_tip);
        // String.valueOf turns a missing toast into "null", so the comparison keeps polling
        // instead of failing.
        StandIns.waitFor("the closed-room tip", 10000, () -> closed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void withoutTheGameTheJoinOffersTheDownload() throws IOException {
        host.host("Sky castle", "0.14.1.0", 4, "", 5);
        MainActivity home = homeWithRooms(1);
        // The game is removed only after the list has loaded, so only the join chain sees it
        // missing.
        installGame(false);
        tapRoom(home, 0);
        assertTrue(dialogText().contains(home.getString(R.string.download_mc)));
        // The dialog's second button is the one that leads to DownloadGameActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
        assertEquals(DownloadGameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchingARoomByItsNumberShowsItAndJoinsIt() throws IOException {
        int gameId = host.host("Sky castle", "0.14.1.0", 4, "", 5);
        // The home screen is built only so the app logs in; the search screen receives the room id
        // as its roomId extra.
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitLogin();
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), SearchGameRoomActivity.class).putExtra("roomId", gameId);
        SearchGameRoomActivity search = Robolectric.buildActivity(SearchGameRoomActivity.class, byId).setup().get();
        ListView results = (ListView) search.findViewById(R.id.game_room_list);
        StandIns.waitFor("the search result", 10000, () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // The search results have no header, so the single result is at position 0.
        results.performItemClick(null, 0, 0);
        awaitOverlay();

        // gameId + 100 is not the hosted room's id, so the search must find nothing and show the
        // no-room text.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), SearchGameRoomActivity.class).putExtra("roomId", gameId + 100);
        SearchGameRoomActivity none = Robolectric.buildActivity(SearchGameRoomActivity.class, unknown).setup().get();
        StandIns.waitFor("the no-room text", 10000, () -> none.findViewById(R.id.no_room_text).getVisibility() == View.VISIBLE);
    }
}
