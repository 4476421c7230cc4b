/*
 * Lets the host push room-wide step names over the room's EventBus. On other devices sendEvent
 * does nothing, so only the host moves the room on, and EndlessManager receives each step as a
 * sticky event.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.manger;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Moves an endless room on: the host sends the room's next step ("select_hero", "gaming",
 * "game_over") to every player (EndlessEvent on the room's EventBus).
 */
public class EndlessEventManager {

    public static final String SELECT_HERO = "select_hero";
    public static final String GAMING = "gaming";
    public static final String GAME_OVER = "game_over";

    private static final EndlessEventManager INSTANCE = new EndlessEventManager();

    public static EndlessEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Kept with its members by ProGuard, so the class and its event field keep their names.
     */
    @Keep
    @KeepClassMembers
    public static class EndlessEvent {
        public String event;

        public EndlessEvent(String event) {
            this.event = event;
        }
    }

    public void sendEvent(String event) {
        if (GameContext.isHost()) {
            // Calls from devices other than the host are dropped without notice.
            EventBus.getInstance().post(new EndlessEvent(event));
        }
    }
}
