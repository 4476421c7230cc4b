/*
 * Reconnects the app's game-logic connection as the session's user. It waits for the login, pauses
 * the lobby through StandIns and resumes ConnectManager. It then polls answers until a
 * collected-servers request succeeds, for up to 15 seconds.
 */
package com.duowan.mcbox.zaltalix;

import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.zaltalix.core.callback.ConnectManager;

import java.util.concurrent.TimeUnit;

/**
 * The game-logic connection of the app's own session: a test of an earlier app start may have left
 * the connection logged in as its visitor, so this connects again as the session's user.
 */
public final class LobbyLogin {
    private LobbyLogin() {
    }

    public static void connectAsSession() {
        Payments.awaitLogin();
        StandIns.pauseLobby();
        ConnectManager.getInstance().resume();
        StandIns.waitFor("the lobby login", 15000, LobbyLogin::answers);
    }

    /** Whether the connection is up and logged in: a request of the session is answered. */
    private static boolean answers() {
        if (!ConnectManager.getInstance().isConnected()) {
            return false;
        }
        try {
            // Any failure of the request, including the two-second timeout, makes this return
            // false instead of throwing out of the wait.
            ServerApi3.getCollectedServers(0, 1).timeout(2, TimeUnit.SECONDS).toBlocking().single();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
