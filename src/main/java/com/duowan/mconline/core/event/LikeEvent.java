/*
 * Wraps a mutable LikeInfo whose fields are filled one by one.
 */
package com.duowan.mconline.core.event;

/**
 * A player liked the room's host (likeType 1) or took the like back (0); like and rank are the
 * host's totals after it.
 */
public class LikeEvent {
    public final LikeInfo info;

    public LikeEvent(LikeInfo info) {
        this.info = info;
    }

    public static class LikeInfo {
        public int playerId;
        public int likeType;
        public int like;
        /**
         * Starts empty rather than null, so an unset rank reads as an empty string.
         */
        public String rank = "";
    }
}
