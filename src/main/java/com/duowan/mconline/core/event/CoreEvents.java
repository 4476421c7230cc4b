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
}
