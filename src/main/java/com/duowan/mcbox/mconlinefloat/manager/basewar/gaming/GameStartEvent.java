package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

/** Every player took the match: it begins (posted on the app's event bus). */
public class GameStartEvent {
    public final int gameId;

    public GameStartEvent(int gameId) {
        this.gameId = gameId;
    }
}
