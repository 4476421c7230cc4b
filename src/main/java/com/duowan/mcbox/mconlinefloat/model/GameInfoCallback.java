/*
 * Receives player-list refresh codes; the two default methods forward a bare code or a code with
 * one payload to onGameEvent, so implementers override only that.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * Progress of a player-list refresh (PlayerListManager): 0 loading, 10 unchanged, 11 players left
 * (object[0] their names), 12 done (object[0] the GamePlayersInfo, when there is one).
 */
public interface GameInfoCallback {

    void onGameEvent(int what, Object... object);

    default void onStatus(int what) {
        onGameEvent(what);
    }

    default void onStatusData(int what, Object data) {
        onGameEvent(what, data);
    }
}
