/*
 * Groups two immutable event types about room players: a charm value for a user id, and a kill
 * with the killer's and victim's names.
 */
package com.duowan.mconline.core.event;

/**
 * Events about a player of the room.
 */
public class CoreEvents {

    /** A player's charm value (the answer to RetrofitApi.queryCharm). */
    public static class CharmChangedEvent {
        public final long userId;
        public final int charm;

        public CharmChangedEvent(long userId, int charm) {
            this.userId = userId;
            this.charm = charm;
        }
    }

    /** A player killed another in a mini-game (names in the world; no killer: the world). */
    public static class KillEvent {
        public final String killer;
        public final String victim;

        public KillEvent(String killer, String victim) {
            this.killer = killer;
            this.victim = victim;
        }
    }
}
