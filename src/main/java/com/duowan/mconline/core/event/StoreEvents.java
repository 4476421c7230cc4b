/*
 * Immutable events for the voice switch, entering and leaving the game world, and store purchases.
 * The enter and leave events carry no data, so the class alone says what happened.
 */
package com.duowan.mconline.core.event;

/**
 * Events of the stores, of the overlay's voice switch and of entering and leaving the game world.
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

    /** A good of a mini-game's store was bought (code 200) or not. */
    public static class UnlockEvent {
        /**
         * 200 means bought and any other code means it was not; productName names the good in
         * either case.
         */
        public final int code;
        public final String productName;

        public UnlockEvent(int code, String productName) {
            this.code = code;
            this.productName = productName;
        }
    }
}
