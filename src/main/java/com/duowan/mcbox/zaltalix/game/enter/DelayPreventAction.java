/*
 * Shared stateless listener whose event resets the global connection failure count through
 * RoomJoinStep; one instance serves every dialog because it holds no step.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.listener.Listener;

final class DelayPreventAction implements Listener {
    private static final DelayPreventAction instance = new DelayPreventAction();

    private DelayPreventAction() {
    }

    @Override
    public void onEvent() {
        RoomJoinStep.resetLinkTimer();
    }

    public static Listener getInstance() {
        return instance;
    }
}
