/*
 * Listener bound to one RoomJoinStep; its event calls startMcOnDelay, which reports a stat, resets
 * the failure count and advances that step's chain.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class StartOnDelayAction implements Listener {
    private final RoomJoinStep joinStep;

    private StartOnDelayAction(RoomJoinStep joinStep){
        this.joinStep = joinStep;
    }

    @Override
    public void onEvent() {
        joinStep.startMcOnDelay();
    }

    public static Listener of(RoomJoinStep joinStep){
        return new StartOnDelayAction(joinStep);
    }
}
