/*
 * Gson fills this model from the login answer. Keys missing from the JSON leave 0, null or an
 * empty token. gameServers is null when the answer has no list.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

/**
 * Answer to a login: the account id, the token for the game-logic server and the gate servers to
 * dial. Only a code of 200 means success.
 */
public class LoginOnlineResponse {

    private int code;
    private long uid;
    private String token;
    /**
     * Holds the server's activate value as an int. Its meaning is not interpreted here.
     */
    private int activate;
    /**
     * Stays null rather than empty when the JSON has no gameServers key, so callers check before
     * iterating.
     */
    private List<GameServersEntity> gameServers;

    public int getCode() {
        return code;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getActivate() {
        return activate;
    }

    public List<GameServersEntity> getGameServers() {
        return gameServers;
    }

    /**
     * One gate address of the game-logic server.
     */
    public static class GameServersEntity {
        /**
         * Gson reads the gate's host and port from the "ip" and "port" keys of each list entry.
         */
        private String ip;
        private int port;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }
}
