/*
 * Singleton that wraps a mini-game's id, state and a user id in a GameStateMsg and passes it to
 * MessageBus.sendToOthers.
 */
package com.duowan.mcbox.mconlinefloat.common;

import com.duowan.mcbox.mconlinefloat.manager.MessageBus;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Tells the room's players the state its host set a mini-game to (GameStateMsg over the
 * MessageBus), so their overlays follow it.
 */
public class GameRequester {

    private static final GameRequester INSTANCE = new GameRequester();

    public static GameRequester getInstance() {
        return INSTANCE;
    }

    /**
     * The Keep annotations stop ProGuard from renaming this class and its public fields, so the
     * sender and the receivers agree on the message's field names.
     */
    @Keep
    @KeepClassMembers
    public static class GameStateMsg {
        public int gameId;
        public int state;
        public int uid;

        GameStateMsg(int gameId, int state, int uid) {
            this.gameId = gameId;
            this.state = state;
            this.uid = uid;
        }
    }

    public void sendGameState(int gameId, int state, int uid) {
        MessageBus.getInstance().sendToOthers(new GameStateMsg(gameId, state, uid));
    }
}
