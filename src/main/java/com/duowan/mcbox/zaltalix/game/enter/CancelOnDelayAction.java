/*
 * Dialog listener bound to one RoomJoinStep: firing it calls cancelOnDelay on that step, which
 * reports a stat and cancels the chain.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class CancelOnDelayAction implements Listener {

    private final RoomJoinStep joinStep;

    private CancelOnDelayAction(RoomJoinStep joinStep){
        this.joinStep = joinStep;
    }

    public static Listener of(RoomJoinStep joinStep){
        return new CancelOnDelayAction(joinStep);

    }
    @Override
    public void onEvent() {
        joinStep.cancelOnDelay();
    }
}
