/*
 * Shared stateless listener for the OK button of the timeout dialog; its event only reports a
 * timeout-prevent stat through RoomJoinStep and affects no chain.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class TimeoutLogAction implements Listener {
    private static final TimeoutLogAction instance = new TimeoutLogAction();

    private TimeoutLogAction(){
    }

    @Override
    public void onEvent() {
        RoomJoinStep.logTimeoutPrevent();
    }

    public static Listener getInstance(){
        return instance;
    }
}
