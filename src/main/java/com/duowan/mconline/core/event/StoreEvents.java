package com.duowan.mconline.core.event;

/** Events of the stores. */
public class StoreEvents {

    /** A good of a mini-game's store was bought (code 200) or not. */
    public static class UnlockEvent {
        public final int code;
        public final String productName;

        public UnlockEvent(int code, String productName) {
            this.code = code;
            this.productName = productName;
        }
    }
}
