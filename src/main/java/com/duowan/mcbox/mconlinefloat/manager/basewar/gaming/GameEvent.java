/*
 * Carries one state of the room's base war match, as GameRequestManager posts it.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

/**
 * The last word of the server on the room's base war match (found, begin, failed, end), posted
 * sticky on the app's event bus.
 */
public class GameEvent {
    /**
     * Holds the push's matchId, which GameRequestManager passes in here, not the room id.
     */
    public final int gameId;
    public final String state;

    public GameEvent(int gameId, String state) {
        this.gameId = gameId;
        this.state = state;
    }
}
