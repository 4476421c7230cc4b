package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.mconlinefloat.model.GameInfoCallback;

import d.c.b_2;

/**
 * Poll timer handler. The tick counter arrives as a Long and is passed to pollPlayers as the
 * round, with the callbacks captured when the poll was scheduled.
 */
final class PollResultAction implements b_2 {
    private final PlayerListManager owner;
    private final ZaltaLixFloatInterface aidlCallback;
    private final GameInfoCallback callback;

    private PollResultAction(PlayerListManager owner, ZaltaLixFloatInterface aidlCallback, GameInfoCallback callback) {
        this.owner = owner;
        this.aidlCallback = aidlCallback;
        this.callback = callback;
    }

    public static b_2 create(PlayerListManager owner, ZaltaLixFloatInterface aidlCallback, GameInfoCallback callback) {
        return new PollResultAction(owner, aidlCallback, callback);
    }

    @Override
    public void call(Object value) {
        Long round = (Long)value;
        this.owner.pollPlayers(aidlCallback, callback, round);
    }
}
