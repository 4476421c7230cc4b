/*
 * Singleton that passes a state change on to FloatConfig.reportEvent, sending only the number of
 * player ids, not the ids themselves.
 */
package com.duowan.mcbox.mconlinefloat.common;

import java.util.List;

/**
 * Tells the main process a mini-game room's state (1 a game on, 0 back to the room) with how many
 * players take part, as a statistics event ("tiny_game_state").
 */
public class GameStateReporter {

    private static final GameStateReporter INSTANCE = new GameStateReporter();

    public static GameStateReporter getInstance() {
        return INSTANCE;
    }

    public void report(int gameId, int state, List<Integer> playerIds) {
        // playerIds must not be null; an empty list reports a count of 0.
        FloatConfig.reportEvent("tiny_game_state", gameId, state, playerIds.size());
    }
}
