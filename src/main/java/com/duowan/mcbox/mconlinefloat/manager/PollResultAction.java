/*
 * Connects the poll timer to PlayerListManager. It holds the manager, float interface and callback
 * given to create, and passes each Long tick value as the round number to pollPlayers, which
 * decides whether that tick fetches or ends the poll. schedulePoll creates a new one each time it
 * starts a timer.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.mconlinefloat.model.GameInfoCallback;

import rx.functions.Action1;

final class PollResultAction implements Action1 {
    private final PlayerListManager owner;
    private final ZaltaLixFloatInterface aidlCallback;
    private final GameInfoCallback callback;

    private PollResultAction(PlayerListManager owner, ZaltaLixFloatInterface aidlCallback, GameInfoCallback callback) {
        this.owner = owner;
        this.aidlCallback = aidlCallback;
        this.callback = callback;
    }

    public static Action1 create(PlayerListManager owner, ZaltaLixFloatInterface aidlCallback, GameInfoCallback callback) {
        return new PollResultAction(owner, aidlCallback, callback);
    }

    @Override
    public void call(Object value) {
        Long round = (Long)value;
        this.owner.pollPlayers(aidlCallback, callback, round);
    }
}
