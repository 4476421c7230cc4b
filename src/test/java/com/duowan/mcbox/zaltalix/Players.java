/*
 * Gives the tests their players on the StandIns servers. logInApp turns the app's session into a
 * registered account: it waits for the start's visitor login, registers a token, pauses the lobby,
 * logs out, hands the session a login answer pointing at the local game server, sets the nickname,
 * resumes the connection and waits until the game server reports the uid online. Other is a second
 * player on a client connection of its own: it logs in with its registered token, sends requests
 * that block for their answers, and keeps user-defined pushes for awaitPush.
 */
package com.duowan.mcbox.zaltalix;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.pomelo.Client;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Players on the stand-in servers: the one the app logs in as (an account login, as the login
 * screen would make it), and others, each with a game-logic connection of its own.
 */
public final class Players {

    private Players() {
    }

    /** Logs the app in as a registered player and waits until the lobby knows it. */
    public static void logInApp(long uid, String nickName) {
        // The visitor login that the app's start sends must be over before the session changes.
        StandIns.waitFor("the start's login", 10000, () -> UserSession.getInstance().isConnectable());
        // The same "token-<uid>" form as Other uses; registering it lets the game server accept
        // the session's entry.
        String token = "token-" + uid;
        StandIns.api.registerUser(uid, token, nickName, "");
        // Paused before the logout and new login, and ConnectManager is resumed only after the
        // session holds the new user and nickname.
        StandIns.pauseLobby();
        UserSession session = UserSession.getInstance();
        session.logout();
        session.handleLogin(new Gson().fromJson("{\"code\":200,\"uid\":" + uid + ",\"token\":\"" + token
                + "\",\"activate\":1,\"gameServers\":[{\"ip\":\"127.0.0.1\",\"port\":" + StandIns.gamePort + "}]}",
                LoginOnlineResponse.class));
        // The login answer carries no nickname, so it is set on the user info afterwards.
        UserSimple user = session.getUserInfo();
        user.setNickName(nickName);
        session.setUserInfo(user);
        ConnectManager.getInstance().resume();
        // Up to 15 s for the game server to report the uid online; tests that host or join rooms
        // depend on it.
        StandIns.waitFor("the lobby login of " + uid, 15000, () -> StandIns.game.isOnline(uid));
    }

    /** Another player, logged in with a connection of their own. */
    public static Other other(long uid, String nickName) {
        return new Other(uid, nickName);
    }

    public static final class Other implements AutoCloseable {
        public final long uid;
        private final Client client = new Client();
        /**
         * Each entry is {route, body}; written on the client's callback thread and read by
         * awaitPush, so both lock the list.
         */
        private final List<String[]> pushes = new ArrayList<>();

        Other(long uid, String nickName) {
            this.uid = uid;
            String token = "token-" + uid;
            StandIns.api.registerUser(uid, token, nickName, "");
            client.init(false, false, null);
            client.addStreamEventHandler((event, route, data) -> {
                if (event == Client.PC_EV_USER_DEFINED_PUSH) {
                    synchronized (pushes) {
                        // The first byte of the data is skipped, and the rest is decoded as UTF-8
                        // to give the JSON body.
                        pushes.add(new String[]{route, new String(data, 1, data.length - 1, StandardCharsets.UTF_8)});
                    }
                }
            });
            client.connect("127.0.0.1", StandIns.gamePort);
            // The login must wait for the connected state; a request sent before it would get no
            // answer.
            StandIns.waitFor("the connection of " + uid, 5000, () -> client.state() == Client.PC_ST_CONNECTED);
            JsonObject login = new JsonObject();
            login.addProperty("token", token);
            // Logs in with the token registered above; the answer is not checked.
            request("connector.entryHandler.entry", login);
        }

        /** Sends a request and waits for the answer. */
        public JsonObject request(String route, JsonObject body) {
            CountDownLatch done = new CountDownLatch(1);
            String[] answer = new String[1];
            client.request(route, body.toString(), 5, (rc, data) -> {
                // A return code of 0 gives the body without its first byte; any other code is
                // turned into {"code":rc}, so callers get a failure as JSON rather than an
                // exception.
                answer[0] = rc == 0 ? new String(data, 1, data.length - 1, StandardCharsets.UTF_8) : "{\"code\":" + rc + "}";
                done.countDown();
            });
            try {
                // The test's own 5 s limit turns a missing callback into a failure naming the
                // route.
                if (!done.await(5, TimeUnit.SECONDS)) {
                    throw new AssertionError("no answer to " + route);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new JsonParser().parse(answer[0]).getAsJsonObject();
        }

        /**
         * A one-field body: ("gameId", 7) is sent as {"gameId":7}, with Gson turning the value
         * into JSON.
         */
        public JsonObject request(String route, String key, Object value) {
            JsonObject body = new JsonObject();
            body.add(key, new Gson().toJsonTree(value));
            return request(route, body);
        }

        /** Waits for a push of that route and hands out its body. */
        public JsonObject awaitPush(String route) {
            JsonObject[] found = new JsonObject[1];
            // The oldest push of that route is taken and removed, so two waits for the same route
            // get two different pushes.
            StandIns.waitFor("the push " + route + " to " + uid, 5000, () -> {
                synchronized (pushes) {
                    for (String[] push : pushes) {
                        if (push[0].equals(route)) {
                            found[0] = new JsonParser().parse(push[1]).getAsJsonObject();
                            pushes.remove(push);
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        @Override
        public void close() {
            // Disconnects only the client connection; the account registered for the uid is not
            // removed.
            client.disconnect();
        }
    }
}
