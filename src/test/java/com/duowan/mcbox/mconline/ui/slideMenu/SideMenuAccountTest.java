/*
 * Drives the home screen's side menu under Robolectric against the servers StandIns starts once
 * per class. The tests cover a visitor logging in and out through the account panel, a friend
 * request raising a badge on the first entry, the screen each entry opens, a nickname changed
 * elsewhere, and a profile edit. Most tests first wait for the session to become connectable after
 * the start's visitor login. Screens are built separately and linked through the intents their
 * shadows record. A child screen's result is handed back by hand with receiveResult. The helpers
 * read a view's text or the first entry's badge.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.MyFriendActivity;
import com.duowan.mcbox.mconline.ui.switchversion.DownloadGameActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoEditActivity;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.slideMenu.AboutActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.FaqActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.retrofit.LoginClient;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.netease.pomelo.Client;

import org.greenrobot.eventbus.Subscribe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The side menu's account panel, friend-request badge, logout, entries and profile edit. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAccountTest {

    @BeforeClass
    public static void servers() throws IOException {
        // Runs once for the class, so every test shares the same servers and whatever singletons
        // such as UserSession hold from earlier tests.
        StandIns.start();
    }

    /** Logs an account in through the login screen, after the start's visitor login. */
    static void logInAccount(String name, String password) {
        // isConnectable() turning true is taken as the end of the visitor login, so the account
        // login below comes after it and does not overlap it.
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        // The account has to exist on the udb server before LoginActivity submits it.
        StandIns.udb.register(name, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(name);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        // The login runs asynchronously; the wait watches only for the screen finishing, so a
        // failed login shows up as a wait that never succeeds.
        login.findViewById(R.id.account_login_btn).performClick();
        StandIns.waitFor("the account login", 10000, login::isFinishing);
    }

    /**
     * Event-bus subscriber that records whether any LoginStateEvent with visible set has arrived
     * since it was registered.
     */
    public static class Authenticated {
        /**
         * Written by the event bus's delivery and read by the polling lambda, which may be on
         * different threads; volatile makes the write visible to the reader.
         */
        volatile boolean done;

        @Subscribe
        public void onLoginState(ConnectManager.LoginStateEvent event) {
            // OR-ed in, so a later event with visible false cannot clear an earlier true.
            done |= event.visible;
        }
    }

    /**
     * Builds a fresh row for entry 0 from the adapter, so it reflects the adapter's current data;
     * a hidden badge reads as the empty string, and one pending request reads as "1".
     */
    private static String badge(ListView entries) {
        TextView tip = (TextView) entries.getAdapter().getView(0, null, entries).findViewById(R.id.tip_text_view);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    /**
     * Casts whatever view has the id to TextView; an id missing from the layout gives null and a
     * NullPointerException on getText.
     */
    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Uses one MainActivity instance for the whole round trip: visitor panel, login through the
     * panel's button, account panel, then logout back to a visitor.
     */
    @Test
    public void aVisitorLogsInFromThePanelWhichThenShowsTheAccountUntilLogout() {
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        StandIns.udb.register("builder", "bricks");
        // The account is registered before the home screen exists, so the screen starts in the
        // visitor state.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals(home.getString(R.string.hello_visitor_tip), text(home, R.id.login_tip_text));

        home.findViewById(R.id.login_button).performClick();
        // The panel button only starts LoginActivity; the captured intent is reused to build the
        // login screen and later to route its result back to home.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("builder");
        ((EditText) login.findViewById(R.id.password_edit)).setText("bricks");
        login.findViewById(R.id.account_login_btn).performClick();
        StandIns.waitFor("the account login", 10000, login::isFinishing);
        // Back where the player was: the panel shows the account.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals("builder", text(home, R.id.user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.no_login_layout).getVisibility());

        home.findViewById(R.id.exit_sign_button).performClick();
        // The logout button opens a confirmation first; the most recently shown dialog is taken to
        // be that confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_button2).performClick();
        // Logging out is followed by an asynchronous visitor login, so both the session and the
        // panel are awaited before the final asserts.
        StandIns.waitFor("the visitor login", 10000, () -> UserSession.getInstance().isVisitor());
        StandIns.waitFor("the visitor panel", 10000, () -> home.findViewById(R.id.no_login_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.hello_visitor_tip), text(home, R.id.login_tip_text));
        assertEquals(View.GONE, home.findViewById(R.id.login_layout).getVisibility());
    }

    /**
     * A request addressed to the session's user id reaches the app only if the app's connection is
     * authenticated as that user.
     */
    @Test
    public void aFriendRequestPutsABadgeOnTheFriendsEntry() throws Exception {
        // The connection is made again, so that it is the session's user's.
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        // Registered before resume, so a LoginStateEvent sent during the reconnect cannot be
        // missed.
        Authenticated authenticated = new Authenticated();
        EventBusHelper.register(authenticated);
        StandIns.pauseLobby();
        ConnectManager.getInstance().resume();
        StandIns.waitFor("the connection", 10000, () -> authenticated.done);
        // Unregistered once the wait is over, so the subscriber does not stay on the shared bus
        // for later tests.
        EventBusHelper.unregister(authenticated);
        // Read after the reconnect; this is the id the other player addresses the friend request
        // to.
        long me = UserSession.getInstance().getUserId();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView entries = (ListView) controller.get().findViewById(R.id.item_list_view);

        // Another player, connected on their own, asks to be friends.
        Client other = new Client();
        // A separate pomelo Client, independent of the app's own connection, plays the second
        // player.
        other.init(false, false, null);
        other.connect("127.0.0.1", StandIns.gamePort);
        StandIns.waitFor("the other player's connection", 5000, () -> other.state() == Client.PC_ST_CONNECTED);
        // A one-element array lets the callbacks count replies; each reply adds one, so a count of
        // 1 means the entry request has been answered.
        int[] answers = new int[1];
        other.request("connector.entryHandler.entry", "{\"token\":\"4242\"}", 5, (rc, data) -> answers[0]++);
        StandIns.waitFor("the other player's login", 5000, () -> answers[0] == 1);
        // The second request's reply is not awaited; the test waits instead for the request to
        // land in the app's AppliedListCache, which is where the badge count comes from.
        other.request("relation.relationHandler.applyFriend", "{\"playerId\":" + me + ",\"playerName\":\"hi\"}", 5, (rc, data) -> answers[0]++);
        StandIns.waitFor("the request to arrive", 5000, () -> AppliedListCache.getInstance().getRefCount() > 0);
        other.disconnect();

        // Cycling the controller through pause and resume gives the already-shown screen's
        // onResume a chance to pick up the cached request before the badge is read.
        controller.pause().resume();
        // Exactly "1" is required, so any other request already counted in the shared cache would
        // keep this wait from succeeding.
        StandIns.waitFor("the badge", 10000, () -> "1".equals(badge(entries)));
    }

    /**
     * The expected screens are listed in adapter order, and the array's length must equal the
     * adapter's count, so adding or removing an entry means changing this array.
     */
    @Test
    public void eachEntryOpensItsScreen() {
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) home.findViewById(R.id.item_list_view);
        // null marks the one entry that shows a dialog instead of starting an activity.
        Class<?>[] screens = {MyFriendActivity.class, HistoryRoomActivity.class, SpeedActivity.class,
                DownloadGameActivity.class, FaqActivity.class, null, AboutActivity.class};
        assertEquals(screens.length, entries.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Clicks a freshly made row view, with position and id both set to i.
            entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            if (screens[i] == null) {
                // Feedback opens the feedback SDK's screen, a dialog over the menu.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                continue;
            }
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent started by its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    /**
     * Sets the two servers to disagree about user 21301's nickname, then expects the home screen
     * to show the account service's name and pass it on to the game server.
     */
    @Test
    public void aNameChangedElsewhereIsPassedOnToTheGameServer() {
        // Logs the app in as 21301 before both servers' records for that user are overwritten
        // below.
        Players.logInApp(21301, "Old Name");
        // Changed on another device: the account service has the new name, the game server the old.
        StandIns.api.registerUser(21301, "token-21301", "New Name", "");
        StandIns.game.registerUser(21301, "token-21301", "Old Name", "");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor("the new name", 10000, () -> "New Name".equals(text(home, R.id.user_name)));
        // Reads the game server's record through ServerApi on each poll, blocking for the first
        // emission.
        StandIns.waitFor("the game server's name", 10000,
                () -> "New Name".equals(ServerApi.getUserDetail(21301).toBlocking().first().baseInfo.getNickName()));
    }

    @Test
    public void theAvatarOpensTheProfileWhoseNewNameIsKeptByTheServer() {
        // logInAccount gives a registered, non-visitor session named painter before the home
        // screen is built.
        logInAccount("painter", "colours");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor("the account's name", 10000, () -> "painter".equals(text(home, R.id.user_name)));

        home.findViewById(R.id.icon_imageview).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        UserInfoEditActivity screen = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.nick_name_edit)).setText("Picasso");
        screen.findViewById(R.id.save_btn).performClick();
        StandIns.waitFor("the save", 10000, screen::isFinishing);
        // The editor must finish with RESULT_OK after the save completes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A fresh login-info request is used, so the new nickname has to be stored on the server,
        // not merely shown on the edit screen.
        assertEquals("Picasso", LoginClient.getLoginedInfo().toBlocking().first().getResult().getUserSimple().getNickName());
        // A newly built MainActivity must also show the saved name.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor("the new name", 10000, () -> "Picasso".equals(text(restarted, R.id.user_name)));
    }
}
