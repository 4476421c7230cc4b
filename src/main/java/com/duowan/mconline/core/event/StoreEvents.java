package com.duowan.mconline.core.event;

/**
 * Events of the overlay's voice switch and of entering and leaving the game world.
 */
public class StoreEvents {

    /** The voice switch of the settings is on (enabled) or off. */
    public static class VoiceSwitchEvent {
        public final boolean enabled;

        public VoiceSwitchEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** The local player entered the game world. */
    public static class GameEnterEvent {
    }

    /** The local player left the game world. */
    public static class GameLeaveEvent {
    }
}
