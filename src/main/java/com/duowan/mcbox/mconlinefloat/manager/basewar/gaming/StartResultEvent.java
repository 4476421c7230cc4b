/*
 * Carries a failed match start: the match id and the server's message, as GameRequestManager posts
 * them.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

/** The match did not start: the server's word on why, for the match of that id. */
public class StartResultEvent {
    public final int gameId;
    public final String message;

    public StartResultEvent(int gameId, String message) {
        this.gameId = gameId;
        this.message = message;
    }
}
