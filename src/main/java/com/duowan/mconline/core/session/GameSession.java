/*
 * setPlaying stores the flag before posting, so a subscriber that calls isPlaying sees the new
 * value. Every call posts, even when the value is unchanged, and setPlaying(true) posts a model
 * holding false.
 */
package com.duowan.mconline.core.session;

import com.duowan.mcbox.mconlinefloat.model.GameStateModel;
import com.duowan.zaltalix.core.probe.EventBusHelper;

/**
 * Whether a mini-game of the room is being played now; a change is posted for the overlay
 * (GameStateModel: false while a game is on, true when the room is back to itself).
 */
public class GameSession {

    private static volatile boolean playing;

    public static void setPlaying(boolean playing) {
        GameSession.playing = playing;
        EventBusHelper.post(new GameStateModel(!playing));
    }

    public static boolean isPlaying() {
        return playing;
    }
}
