/*
 * Holds one immutable event type carrying the box id of the profile to open.
 */
package com.duowan.mconline.core.event;

/**
 * Events about a player's box (profile), posted on the event bus.
 */
public class BoxEvents {

    /** Asks the screen on top to open the profile of the player boxId. */
    public static class BoxDetailEvent {
        public final long boxId;

        public BoxDetailEvent(long boxId) {
            this.boxId = boxId;
        }
    }
}
