/*
 * Puts a player of a war of vocations back at one of the map's respawn points after a death. On
 * the host, onGameLoading reads the points from the "map_info" config. onPlayerRespawn picks one
 * point at random and sends a RespawnMsg over the MessageBus. Every overlay subscribes on its
 * first getInstance call and teleports its own player when the message carries its client id.
 * onGameFinished drops the points, so respawns before the next loading are ignored. On guests the
 * points stay null, so only the host ever sends.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mcbox.mconlinefloat.common.ConfigLoader;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.TransportCoordinate;
import com.duowan.mconline.core.jni.PlayerJni;

import java.util.List;
import java.util.Random;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Where a player of a war of vocations comes back after a death: the host picks one of the map's
 * respawn points (map_info) and sends the player there (RespawnMsg to his overlay).
 */
class WarVRespawnManager {

    private static final WarVRespawnManager INSTANCE = new WarVRespawnManager();

    private final Random random = new Random();
    /**
     * Null or empty means no respawn: onPlayerRespawn returns at once.
     */
    private List<TransportCoordinate> points;
    /**
     * Keeps the MessageBus subscription to one per process; listen is synchronized so two first
     * calls cannot both subscribe.
     */
    private boolean listening;

    @Keep
    @KeepClassMembers
    static class RespawnMsg {
        /**
         * Each receiver compares this with GameContext.selfClientId, and only the matching overlay
         * moves its player.
         */
        String clientId;
        int x;
        int y;
        int z;

        RespawnMsg(String clientId, TransportCoordinate c) {
            this.clientId = clientId;
            this.x = c.x;
            this.y = c.y;
            this.z = c.z;
        }
    }

    /**
     * Every call to the getter makes sure the receiving side is subscribed, so a guest that never
     * loads points still follows respawn messages.
     */
    static WarVRespawnManager getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            MessageBus.getInstance().subscribe(RespawnMsg.class, m -> {
                if (GameContext.selfClientId.equals(m.clientId)) {
                    PlayerJni.teleport(new PlayerJni.Location(m.x, m.y, m.z, 0));
                }
            });
        }
    }

    /** The host reads the map's respawn points. */
    void onGameLoading() {
        if (!GameContext.isHost()) {
            return;
        }
        try {
            WarVMapInfo map = ConfigLoader.load("map_info", WarVMapInfo.class);
            points = map == null ? null : map.respawnPoints;
        } catch (java.io.IOException e) {
            // When the read fails, points keeps whatever value it had before.
            e.printStackTrace();
        }
    }

    void onGameFinished() {
        points = null;
    }

    /** The player (client id or name) came back: to a respawn point. */
    void onPlayerRespawn(String player) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // The argument may be a client id or a name; PlayerManager resolves it, and only the
        // client id goes into the message.
        String clientId = PlayerManager.getInstance().findPlayer(player).clientId;
        // nextInt(size) gives an index from 0 to size - 1, so with three points each one is picked
        // with a chance of one in three.
        MessageBus.getInstance().send(new RespawnMsg(clientId, points.get(random.nextInt(points.size()))));
    }
}
