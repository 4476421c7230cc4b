/*
 * Tests the room-invite popup. Before each test the game is installed, a connected Wi-Fi network
 * is faked and another player with id 30003 is opened; that player then hosts a room. Once home is
 * up and logged in, the player sends an invite, retrying until the server accepts it, and the
 * popup is located among the windows Robolectric's window manager holds. Accepting must remove the
 * popup and join the host's room; refusing must remove it and start no activity.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.zaltalix.core.cache.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;

import standin.GameCore;

/** A friend's invite to a room: it pops up over the resumed screen; accept joins. */
@RunWith(RobolectricTestRunner.class)
public class GameInviteTest {
    private OtherPlayer friend;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void setUp() throws IOException {
        // RoomJoinTest's helpers are shared here: installGame runs before each test, and
        // awaitLogin and awaitOverlay run inside the tests.
        RoomJoinTest.installGame(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test runs with the active network reported as a connected Wi-Fi link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A new other player is opened for each test and closed in tearDown, which runs even when
        // the test fails.
        friend = new OtherPlayer(30003);
    }

    @After
    public void tearDown() throws IOException {
        friend.close();
    }

    /**
     * Scans every view attached to the shadow window manager and returns the first one whose
     * context is this home activity and which holds an agree button. Null means no invite popup is
     * showing; the tests use this both to wait for the popup and to prove it closed.
     */
    private static View popup(MainActivity home) {
        WindowManager wm = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v.getContext() == home && v.findViewById(R.id.agree_btn) != null) {
                return v;
            }
        }
        return null;
    }

    /** Sends the invite once the server has the player online (it answers 410 before). */
    private void invite(int gameId) {
        // The JSON body is built by hand: friendId is the logged-in app user, and selfName is the
        // inviter name the popup must show.
        String body = "{\"friendId\":" + UserSession.getInstance().getUserId() + ",\"gameId\":" + gameId + ",\"selfName\":\"Steve\"}";
        StandIns.waitFor("the invite to go out", 10000, () -> {
            try {
                return friend.request("relation.relationHandler.inviteGame", body).get("code").getAsInt() == 200;
            } catch (IOException e) {
                // The polled condition cannot throw a checked exception, so an IOException is
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anInviteShowsOverTheHomeScreenAndAcceptingJoinsTheRoom() throws IOException {
        int gameId = friend.host("Sky castle", "0.14.1.0", 4, "", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoomJoinTest.awaitLogin();
        invite(gameId);
        StandIns.waitFor("the invite", 10000, () -> popup(home) != null);
        String text = ((TextView) popup(home).findViewById(R.id.mesg_text)).getText().toString();
        // The message must name both the inviter and the room id; the text itself serves as the
        // failure message.
        assertTrue(text, text.contains("Steve") && text.contains(String.valueOf(gameId)));

        popup(home).findViewById(R.id.agree_btn).performClick();
        // The popup must be gone immediately after the click, before the join completes.
        assertNull(popup(home));
        RoomJoinTest.awaitOverlay();
        // The game core's snapshot must show joinId set to the host's uid, which proves the join
        // targeted the inviter's room.
        assertEquals(String.valueOf(friend.uid), GameCore.snapshot().get("joinId"));
    }

    @Test
    public void refusingAnInviteClosesIt() throws IOException {
        int gameId = friend.host("Sky castle", "0.14.1.0", 4, "", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoomJoinTest.awaitLogin();
        invite(gameId);
        StandIns.waitFor("the invite", 10000, () -> popup(home) != null);
        popup(home).findViewById(R.id.refuse_btn).performClick();
        assertNull(popup(home));
        // Refusing must start no activity at the application level.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
