/*
 * Tests the lobby connection through ConnectManager's static calls against the game-logic server
 * that StandIns runs. Every test first calls awaitGameList as a readiness check: per its comment,
 * a 200 game list needs the connector login, which follows the visitor login and the gate. The
 * tests then create a room and find it listed, receive a pushed system message, see an error
 * answer on the error path, and reconnect after the server is stopped and restarted. All of them
 * share the singleton connection and session.
 */
package com.duowan.zaltalix.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The lobby connection as the app's start sets it up: visitor login over HTTP, then the gate and
 * the connector of the game-logic server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** Waits until a lobby request that needs the connector login gets a 200 answer. */
    private static GameListRsp awaitGameList(int mode) {
        // Retries rounds until a 20 s deadline. Each round waits up to 5 s for the client to
        // connect, sends the query, and waits up to 3 s for an answer or an error.
        AtomicReference<GameListRsp> answer = new AtomicReference<>();
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            StandIns.await(5000, () -> PomeloClientManager.getInstance().isConnected());
            AtomicReference<String> error = new AtomicReference<>();
            // Only answer and error are recorded; an error just ends the round's wait early and
            // leads to another attempt.
            ConnectManager.queryGameList(mode, "", 0, 50, 0, 1, new NetLogicApi.GameListCallback() {
                @Override
                public void onGameList(GameListRsp rsp) {
                    answer.set(rsp);
                }

                @Override
                public void onError(String message) {
                    error.set(message);
                }
            });
            StandIns.await(3000, () -> answer.get() != null || error.get() != null);
            if (answer.get() == null) {
                // If the round got no list, it waits 200 ms on a condition that never holds as a
                // pause before the next try.
                StandIns.await(200, () -> false);
            }
        }
        // No list before the deadline fails the test with an AssertionError.
        if (answer.get() == null) {
            throw new AssertionError("no game list from the lobby");
        }
        return answer.get();
    }

    @Test
    public void startConnectsThroughGateAndConnectorAsVisitor() {
        GameListRsp rsp = awaitGameList(0);
        assertEquals(200, rsp.getCode());
        // A user-info answer of an earlier test's login may still land: the session settles on this visitor.
        StandIns.waitFor("the visitor session", 10000, () -> UserSession.getInstance().isVisitor());
        assertEquals(StandIns.gamePort, UserSession.getInstance().getGatePort());
    }

    @Test
    public void roomListReturnsTheRoomsTheServerHolds() {
        awaitGameList(0);
        // The room is created with game mode 4, and the later list query passes mode 4 to find it.
        GameConfigParams params = new GameConfigParams();
        params.setName("Castle builders");
        params.setGameVer("0.14.1.0");
        params.setGameMode(4);
        AtomicReference<Integer> created = new AtomicReference<>();
        ConnectManager.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                created.set(gameId);
            }

            @Override
            public void onError(String message) {
            }
        });
        StandIns.waitFor("the room to be created", 10000, () -> created.get() != null);

        GameInfo listed = null;
        // Scans the whole list for the created id; the last match wins, and no match leaves null
        // for assertNotNull.
        for (GameInfo game : awaitGameList(4).getGames()) {
            if (game.getId() == created.get()) {
                listed = game;
            }
        }
        assertNotNull(listed);
        assertEquals("Castle builders", listed.getName());
    }

    @Test
    public void pushReachesItsListener() {
        awaitGameList(0);
        AtomicReference<AnnouncementInfo> pushed = new AtomicReference<>();
        // The listener keeps the last announcement; pushSysMsg sends the onSysMsg push that should
        // reach it.
        ConnectManager.addAnnouncementListener(pushed::set);
        StandIns.game.pushSysMsg("sys-1", "Lobby restarts in 5 minutes", 0);
        StandIns.waitFor("the onSysMsg push", 10000, () -> pushed.get() != null);
        assertEquals("Lobby restarts in 5 minutes", pushed.get().getData().getMsg());
    }

    @Test
    public void errorAnswerReachesTheErrorPath() {
        awaitGameList(0);
        AtomicReference<String> error = new AtomicReference<>();
        // Game id 987654 is never created, so the server's answer goes to onError as the text
        // formatErrorCode(404) gives.
        ConnectManager.queryGameInfo(987654, new NetLogicApi.GameInfoCallback() {
            @Override
            public void onGameInfo(GameInfo gameInfo) {
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        StandIns.waitFor("the error answer", 10000, () -> error.get() != null);
        assertEquals(NetLogicApi.formatErrorCode(404), error.get());
    }

    @Test
    public void reconnectsWhenTheServerComesBack() throws IOException {
        awaitGameList(0);
        // Stops the server and waits until the client sees the disconnect, then restarts on the
        // same port; awaitGameList keeps retrying until the reconnected client gets a 200.
        StandIns.game.stop();
        StandIns.waitFor("the disconnect", 10000, () -> !PomeloClientManager.getInstance().isConnected());
        StandIns.game.start(StandIns.gamePort);
        assertEquals(200, awaitGameList(0).getCode());
    }
}
