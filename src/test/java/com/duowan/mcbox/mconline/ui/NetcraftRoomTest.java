/*
 * Drives NetcraftRoomActivity under Robolectric through its buttons and dialogs, while StandIns
 * plays the servers and a LobbyPeer plays a second player. StandIns.start runs once for the class.
 * Each test then gets mounted storage and a peer with a new id. Teardown destroys the activity,
 * closes the peer and withdraws whatever was published under 2, so an update published by one test
 * does not reach the next. Tests open the screen with open and then poll with StandIns.waitFor
 * until the views, the latest dialog, the next started intent or the server state match, because
 * the screen's work finishes off the test thread.
 */
package com.duowan.mcbox.mconline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.NoticeDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateAvailableDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateFailedDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateReadyDialog;
import com.duowan.mcbox.mconline.ui.dialog.WobDialog;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.wobupdate.NetcraftUpdateTest;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi;
import com.duowan.mcbox.zaltalix.LobbyPeer;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.netcraft_launcher.NetcraftActivity;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The Netcraft room screen: invitation, install and update through its dialogs, quick start, a new
 * match that fills while waiting or while the player is away, going back into a game, and the
 * error states, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetcraftRoomTest {
    /**
     * Route the peer calls to make a waiting room that quick start can then join.
     */
    private static final String CREATE = "lobby.miniGameHandler.yWorldCreateRoom";
    /**
     * Route the peer calls to join a waiting room. The answer's status field shows whether it got
     * in.
     */
    private static final String QUICK = "lobby.miniGameHandler.yWorldQuickStart";
    /**
     * Read once, when the class loads. If the property is unset, new File(null) throws
     * NullPointerException and the whole class fails to load.
     */
    private static final File GAME_BUILD = new File(System.getProperty("netcraft.package.dir"));
    /**
     * Static, so it keeps counting across tests in the same JVM. Each test's peer gets an id one
     * above the last, starting at 7300.
     */
    private static long nextPeer = 7300;

    /**
     * Stays null when a test never opens the screen, which is why close checks it.
     */
    private ActivityController<NetcraftRoomActivity> controller;
    private NetcraftRoomActivity room;
    private LobbyPeer peer;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void otherPlayer() throws IOException {
        // Runs before every test because Robolectric resets its shadow state between tests, and
        // the screen reads the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        peer = new LobbyPeer(nextPeer++);
    }

    @After
    public void close() throws IOException {
        if (controller != null) {
            // Destroying the screen first stops its pending work before the peer and the server
            // entries go away.
            controller.destroy();
        }
        peer.close();
        // Runs even when the test published nothing; the tests that publish an update all use 2.
        StandIns.api.netcraft().withdraw(2);
    }

    /**
     * Opens the screen once the lobby login is done, as a player coming from the lobby would; an
     * invited player has been let in by the game's host and fetches the invitation first.
     */
    private void open(boolean invited) {
        // A fresh screen needs the lobby login; this waits up to 20 seconds using
        // NetcraftMatchTest's check.
        StandIns.waitFor("the lobby login", 20000, NetcraftMatchTest::loggedIn);
        // setup() runs create, start and resume, so the views can be found and clicked straight
        // away.
        controller = Robolectric.buildActivity(NetcraftRoomActivity.class).setup();
        room = controller.get();
        // Asks for the invitation only when the start button is still hidden. The server grants it
        // for this player's key, and the get-invite button then fetches it again until the start
        // button shows.
        if (invited && !visible(R.id.button_start_game)) {
            StandIns.api.netcraft().invite(McboxKeyProvider.getMcboxKey());
            click(R.id.button_get_invite);
            StandIns.waitFor("the invitation", 10000, () -> visible(R.id.button_start_game));
        }
    }

    private boolean visible(int id) {
        // Checks only this view's own visibility, not whether its parents are shown.
        return room.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        room.findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    private <T extends WobDialog> T awaitDialog(Class<T> type) {
        StandIns.waitFor(type.getSimpleName(), 20000, () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    private Intent awaitGameStart() {
        Intent[] started = new Intent[1];
        // Takes started intents one at a time until one targets NetcraftActivity. Any intent for
        // another activity is consumed here and lost to later checks.
        StandIns.waitFor("the game to start", 10000, () -> (started[0] = shadowOf(room).getNextStartedActivity()) != null
                && NetcraftActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // The game must be launched with the token the server holds for this player's key.
        assertEquals(StandIns.api.netcraft().tokenOf(McboxKeyProvider.getMcboxKey()), started[0].getStringExtra("token"));
        return started[0];
    }

    /** Installs the game and asks for a match: the screen then offers quick start or a new game. */
    private NoticeDialog openReadyToMatch() {
        // With the served game already installed, pressing start goes straight to the match choice
        // instead of an update dialog.
        NetcraftUpdateTest.installServedGame();
        open(true);
        click(R.id.button_start_game);
        return awaitDialog(NoticeDialog.class);
    }

    /** The room that the screen waits in, once the server's answer has reached it. */
    private NetcraftTinyGameApi.NetcraftRoomModel matchingRoom() {
        try {
            // Reads the private field by reflection. It is null until the server's answer arrives,
            // and a renamed field turns into an AssertionError.
            java.lang.reflect.Field field = NetcraftRoomActivity.class.getDeclaredField("matchingRoom");
            field.setAccessible(true);
            return (NetcraftTinyGameApi.NetcraftRoomModel) field.get(room);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Body for both peer routes: roomType 1 and version "1.0.0", the version that
     * installServedGame and the required update install.
     */
    private static JsonObject match() {
        JsonObject match = new JsonObject();
        match.addProperty("roomType", 1);
        match.addProperty("version", "1.0.0");
        return match;
    }

    @Test
    public void invitationIsAskedForThenLetsThePlayerStart() {
        // Opens without an invitation so that the get-invite button is what shows.
        open(false);
        assertTrue(visible(R.id.button_get_invite));
        // The first press, before any invitation exists, opens a web page whose URL ends with this
        // player's key.
        click(R.id.button_get_invite);
        Intent[] page = new Intent[1];
        StandIns.waitFor("the invitation page", 10000, () -> (page[0] = shadowOf(room).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
        assertTrue(page[0].getStringExtra("rawUrl").endsWith("mcboxKey=" + McboxKeyProvider.getMcboxKey()));

        // Once the server grants the invitation, the same button brings up the start button
        // instead.
        StandIns.api.netcraft().invite(McboxKeyProvider.getMcboxKey());
        click(R.id.button_get_invite);
        StandIns.waitFor("the start button", 10000, () -> visible(R.id.button_start_game));
        assertTrue(WobUpdateManager.getInstance().isInvited(room, McboxKeyProvider.getMcboxKey()));
    }

    @Test
    public void startInstallsTheGameThroughTheRequiredUpdate() {
        // Nothing is installed yet, so start shows UpdateReadyDialog with the required version in
        // its title.
        open(true);
        click(R.id.button_start_game);
        UpdateReadyDialog required = awaitDialog(UpdateReadyDialog.class);
        assertEquals(room.getString(R.string.wob_update_required_title, "1.0.0"), ((TextView) required.findViewById(R.id.wob_dialog_title)).getText().toString());
        press(required, R.id.wob_dialog_negative);

        // After the dialog's negative button, the install still completes, and both the label and
        // WobUpdateManager report 1.0.0.
        StandIns.waitFor("the install", 20000, () -> visible(R.id.button_join_game));
        assertEquals("1.0.0", ((TextView) room.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("1.0.0", WobUpdateManager.getInstance().getInstalledVersion());
    }

    @Test
    public void quickStartJoinsAMatchAndStartsTheGame() throws IOException {
        NoticeDialog notice = openReadyToMatch();
        // The peer makes the room before quick start is pressed, so the match has a room to join;
        // its roomid must come back as the game's worldid.
        JsonObject waiting = peer.request(CREATE, match().toString()).getAsJsonObject("data").getAsJsonObject("room");
        press(notice, R.id.wob_dialog_positive);

        Intent game = awaitGameStart();
        assertEquals(waiting.get("roomid").getAsString(), game.getStringExtra("worldid"));
        // The port and heroid extras are checked against the exact values the servers hand out.
        assertEquals("40001", game.getStringExtra("port"));
        assertEquals("1", game.getStringExtra("heroid"));
        // After launching the game, the screen goes back to its start button.
        StandIns.waitFor("the screen to reset", 5000, () -> visible(R.id.button_start_game));
    }

    @Test
    public void newGameWaitsAndStartsWhenTheMatchFills() throws IOException {
        // The negative button on the notice starts a new match instead of quick start.
        press(openReadyToMatch(), R.id.wob_dialog_negative);
        // The cancel line shows before the server answers, so the wait also requires matchingRoom
        // to be set.
        StandIns.waitFor("the match", 10000, () -> visible(R.id.line_cancel_matching) && matchingRoom() != null);
        assertEquals(room.getString(R.string.wob_btn_mate_new_game_text),
                ((TextView) room.findViewById(R.id.tv_cancel_icon)).getText().toString());

        // The peer's quick start fills the waiting room. The test expects status 4 and a game
        // launched with that room as its worldid.
        JsonObject joined = peer.request(QUICK, match().toString()).getAsJsonObject("data").getAsJsonObject("room");
        assertEquals(4, joined.get("status").getAsInt());
        assertEquals(joined.get("roomid").getAsString(), awaitGameStart().getStringExtra("worldid"));
    }

    @Test
    public void matchFilledWhileAwayIsOfferedByNotification() throws IOException {
        press(openReadyToMatch(), R.id.wob_dialog_negative);
        StandIns.waitFor("the match", 10000, () -> visible(R.id.line_cancel_matching) && matchingRoom() != null);
        // userLeaving puts the screen in the away state before the match fills, so no game starts
        // and a notification is posted instead.
        controller.userLeaving();
        JsonObject joined = peer.request(QUICK, match().toString()).getAsJsonObject("data").getAsJsonObject("room");

        NotificationManager notifications = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIns.waitFor("the notification", 10000, () -> shadowOf(notifications).size() == 1);
        assertEquals(null, shadowOf(room).getNextStartedActivity());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content PendingIntent keeps the intent that a tap would send.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        controller.destroy();
        // Building a new screen from that intent stands for the tap. The new screen starts the
        // game itself and then removes the notification.
        controller = Robolectric.buildActivity(NetcraftRoomActivity.class, tapped).setup();
        room = controller.get();
        assertEquals(joined.get("roomid").getAsString(), awaitGameStart().getStringExtra("worldid"));
        StandIns.waitFor("the notification to go", 5000, () -> shadowOf(notifications).size() == 0);
    }

    @Test
    public void playerGoesBackIntoTheGameHeLeft() throws IOException {
        NoticeDialog notice = openReadyToMatch();
        // As in quick start: the peer's room gives the match something to join.
        peer.request(CREATE, match().toString());
        press(notice, R.id.wob_dialog_positive);
        Intent first = awaitGameStart();
        StandIns.waitFor("the screen to reset", 5000, () -> visible(R.id.button_start_game));

        // Pressing start a second time finds that the player is still in a game and offers to
        // reconnect. Reconnecting must launch the same worldid.
        click(R.id.button_start_game);
        StandIns.waitFor("the reconnect offer", 10000, () -> visible(R.id.button_reconnect));
        click(R.id.button_reconnect);
        assertEquals(first.getStringExtra("worldid"), awaitGameStart().getStringExtra("worldid"));
    }

    @Test
    public void cancellingTheMatchLeavesIt() throws IOException {
        press(openReadyToMatch(), R.id.wob_dialog_negative);
        // The cancel line shows before the server answers; a cancel sent before the answer leaves nothing.
        StandIns.waitFor("the match", 10000, () -> visible(R.id.line_cancel_matching) && matchingRoom() != null);
        // Only once the answer has arrived is the room id known; the server then counts exactly
        // this player in it.
        int waiting = matchingRoom().roomid;
        assertEquals(1, StandIns.game.netcraftRoomMembers(waiting));
        click(R.id.btn_cancel_matching);
        // The join button comes back at once, before the server has confirmed the leave.
        assertTrue(visible(R.id.button_join_game));
        StandIns.waitFor("the leave to reach the server", 5000, () -> StandIns.game.netcraftRoomMembers(waiting) == 0);
        // With the room emptied, the peer's quick start finds nothing to join and gets status 0.
        JsonObject answer = peer.request(QUICK, match().toString()).getAsJsonObject("data").getAsJsonObject("room");
        assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
    }

    @Test
    public void offeredUpdateCanWaitAndAFailedOneIsOfferedAgain() {
        NetcraftUpdateTest.installServedGame();
        // Publishes 1.1.0 over the installed 1.0.0. The test then expects UpdateAvailableDialog
        // rather than UpdateReadyDialog.
        StandIns.api.netcraft().publish(2, "1.1.0", false, "Faster", GAME_BUILD);
        open(true);
        click(R.id.button_start_game);
        // Postponing the update leads to the match notice; its neutral button closes it and the
        // join button shows again.
        press(awaitDialog(UpdateAvailableDialog.class), R.id.wob_dialog_negative);
        press(awaitDialog(NoticeDialog.class), R.id.wob_dialog_neutral);
        assertTrue(visible(R.id.button_join_game));

        // Back on the screen later; the update is taken down before its download starts.
        controller.destroy();
        open(true);
        click(R.id.button_start_game);
        UpdateAvailableDialog offered = awaitDialog(UpdateAvailableDialog.class);
        // Withdrawing the build between the offer and the press makes the download fail. The start
        // button's text then becomes the toast_downloading_mc_nopath string.
        StandIns.api.netcraft().withdraw(2);
        press(offered, R.id.wob_dialog_positive);
        Button start = (Button) room.findViewById(R.id.button_start_game);
        StandIns.waitFor("the failed download", 20000,
                () -> start.getText().toString().equals(room.getString(R.string.toast_downloading_mc_nopath)));

        // With the build published again, the next start shows UpdateFailedDialog, and its
        // positive button installs 1.1.0.
        StandIns.api.netcraft().publish(2, "1.1.0", false, "Faster", GAME_BUILD);
        click(R.id.button_start_game);
        press(awaitDialog(UpdateFailedDialog.class), R.id.wob_dialog_positive);
        StandIns.waitFor("the install", 20000, () -> visible(R.id.button_join_game));
        assertEquals("1.1.0", WobUpdateManager.getInstance().getInstalledVersion());
    }

    @Test
    public void unreachableHostShowsTheError() {
        open(true);
        // The old value is saved and put back in finally, so later tests reach the servers again.
        // Port 1 on loopback refuses the connection.
        String host = System.getProperty("netcraft.api.url");
        System.setProperty("netcraft.api.url", "http://127.0.0.1:1");
        try {
            click(R.id.button_start_game);
            StandIns.waitFor("the error", 10000,
                    () -> room.getString(R.string.wob_network_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(visible(R.id.button_start_game));
        } finally {
            System.setProperty("netcraft.api.url", host);
        }
    }

    @Test
    public void longMatchShowsTheTimeoutText() {
        // Sets wob_match_timeout to "1" in the umeng_online_config preferences that the screen
        // reads, so the timeout text shows early.
        AppContext.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("wob_match_timeout", "1").apply();
        press(openReadyToMatch(), R.id.wob_dialog_negative);
        StandIns.waitFor("the timeout text", 10000, () -> visible(R.id.llt_match_timeout));
        assertEquals(room.getString(R.string.wob_match_timeout_msg),
                ((TextView) room.findViewById(R.id.tv_timeout_msg)).getText().toString());
    }

    @Test
    public void tabsTurnThePagesAndPlayOpensTheVideo() {
        open(true);
        click(R.id.tab_btn2);
        // The second tab turns the pager to page index 1 and marks itself selected.
        assertEquals(1, ((ViewPager) room.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(room.findViewById(R.id.tab_btn2).isSelected());
        click(R.id.btn_play);
        assertEquals(VideoViewActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }
}
