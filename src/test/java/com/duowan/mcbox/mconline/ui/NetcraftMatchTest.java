package com.duowan.mcbox.mconline.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.zaltalix.LobbyPeer;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.netcraft_launcher.NetcraftActivity;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Netcraft test screen's match jobs against the stand-in game-logic server: quick start, a new
 * match with its heartbeat, leaving, the offline room, and the token and launch that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class NetcraftMatchTest {
    private static final String CREATE = "lobby.miniGameHandler.yWorldCreateRoom";
    private static final String QUICK = "lobby.miniGameHandler.yWorldQuickStart";
    /**
     * Both routes get the same body, so the peer's create and quick start look for the same room
     * type.
     */
    private static final String MATCH = "{\"roomType\":1,\"version\":\"\"}";
    /**
     * Static, so it survives the new instance JUnit makes per test, and each test's peer gets the
     * next id: 7100, 7101 and so on.
     */
    private static long nextPeer = 7100;

    private ActivityController<NetcraftGameLauncherActivity> controller;
    private NetcraftGameLauncherActivity screen;
    private LobbyPeer peer;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void openScreen() throws IOException {
        controller = Robolectric.buildActivity(NetcraftGameLauncherActivity.class).setup();
        screen = controller.get();
        // Waits up to 20 s, as the screen logs into the lobby on its own after setup.
        StandIns.waitFor("the lobby login", 20000, NetcraftMatchTest::loggedIn);
        peer = new LobbyPeer(nextPeer++);
    }

    @After
    public void close() throws IOException {
        // Both the screen and the peer are closed after every test, so no connection carries over
        // to the next test.
        controller.destroy();
        peer.close();
    }

    static boolean loggedIn() {
        AtomicReference<BaseRsp> answer = new AtomicReference<>();
        // leaveRoom serves as the probe; errors are swallowed, so a failed call just reads as not
        // yet logged in and waitFor tries again.
        NetcraftTinyGameApi.leaveRoom().subscribe(answer::set, e -> { });
        // Waits at most 1 s for the answer, and only code 200 counts.
        return StandIns.await(1000, () -> answer.get() != null) && answer.get().code == 200;
    }

    private Intent awaitGameStart() {
        // A one-slot array, so the polling lambda can keep the intent it found.
        Intent[] started = new Intent[1];
        StandIns.waitFor("the game to start", 10000, () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(NetcraftActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(StandIns.api.netcraft().tokenOf(McboxKeyProvider.getMcboxKey()), started[0].getStringExtra("token"));
        return started[0];
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.txt_status)).getText().toString();
    }

    /** The answer dialog, not the progress dialog shown while the request runs. */
    static AlertDialog offlineDialog() {
        // ProgressDialog is itself an AlertDialog, so it has to be ruled out separately; null
        // means no answer dialog yet.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static JsonObject room(JsonObject answer) {
        return answer.getAsJsonObject("data").getAsJsonObject("room");
    }

    @Test
    public void quickStartJoinsAWaitingMatchAndStartsTheGame() throws IOException {
        // The peer first creates a waiting room for the screen to join.
        JsonObject room = room(peer.request(CREATE, MATCH));
        screen.findViewById(R.id.btn_quick_start).performClick();

        Intent game = awaitGameStart();
        assertEquals("127.0.0.1", game.getStringExtra("host"));
        assertEquals(room.get("roomid").getAsString(), game.getStringExtra("worldid"));
        JsonObject prepared = peer.awaitPush("onYWorldRoomPrepared");
        // The peer receives the prepared room with status 4 and two members: the peer and the
        // screen's player.
        assertEquals(4, prepared.get("status").getAsInt());
        assertEquals(2, prepared.get("curr_members").getAsInt());
    }

    @Test
    public void quickStartWithoutAWaitingMatchSaysSo() {
        screen.findViewById(R.id.btn_quick_start).performClick();
        StandIns.waitFor("the answer", 10000, () -> "当前没有可用的房间".equals(ShadowToast.getTextOfLatestToast()));
        // When no room is found, the screen stays idle.
        assertEquals("当前状态：idle", status());
    }

    @Test
    public void newMatchWaitsWithHeartbeatsUntilAPlayerJoins() throws IOException {
        screen.findViewById(R.id.btn_start_matching).performClick();
        StandIns.waitFor("the match", 10000, () -> status().endsWith("匹配中"));
        // Longer than the server keeps a silent player: only the heartbeats keep the match open.
        StandIns.await(7000, () -> false);

        // The peer's quick start now finds the screen's still-open room, which reports status 4
        // once joined.
        JsonObject joined = room(peer.request(QUICK, MATCH));
        assertEquals(4, joined.get("status").getAsInt());
        assertEquals(joined.get("roomid").getAsString(), awaitGameStart().getStringExtra("worldid"));
    }

    @Test
    public void leavingTheMatchClosesIt() throws IOException {
        screen.findViewById(R.id.btn_start_matching).performClick();
        StandIns.waitFor("the match", 10000, () -> status().endsWith("匹配中"));
        screen.findViewById(R.id.btn_cancel_matching).performClick();
        StandIns.waitFor("the leave", 10000, () -> status().endsWith("idle"));

        // The peer's quick start gets status 0 instead of the 4 seen when it joins an open match,
        // so the closed room is no longer offered.
        assertEquals(0, room(peer.request(QUICK, MATCH)).get("status").getAsInt());
    }

    @Test
    public void offlineRoomTakesThePlayerBackIntoTheGame() throws IOException {
        JsonObject room = room(peer.request(CREATE, MATCH));
        screen.findViewById(R.id.btn_quick_start).performClick();
        awaitGameStart();

        // The query shows a progress dialog first and then the answer dialog, which offlineDialog
        // tells apart.
        screen.findViewById(R.id.btn_query_stats).performClick();
        StandIns.waitFor("the offline room", 10000, () -> offlineDialog() != null);
        AlertDialog offline = offlineDialog();
        // The negative button rejoins, and the game starts again with the same room id.
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(room.get("roomid").getAsString(), awaitGameStart().getStringExtra("worldid"));

        // Leaving from the same dialog ends it: the server offers no room any more.
        screen.findViewById(R.id.btn_query_stats).performClick();
        // Must wait for a new dialog, because the first one stays the latest until the next answer
        // arrives.
        StandIns.waitFor("the offline room again", 10000, () -> offlineDialog() != null && offlineDialog() != offline);
        // The positive button leaves the room, after which the screen returns to idle.
        offlineDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("the leave", 10000, () -> status().endsWith("idle"));
        screen.findViewById(R.id.btn_query_stats).performClick();
        // The third query finds no offline room and says so in a toast.
        StandIns.waitFor("no offline room", 10000, () -> "没有离线房间信息".equals(ShadowToast.getTextOfLatestToast()));
    }
}
