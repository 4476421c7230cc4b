/*
 * Listener that holds a context; on its event it calls RoomJoinStep.openSpeedTest, which resets
 * the shared failure count and starts SpeedActivity from that context.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.Context;

import com.duowan.mcbox.mconline.listener.Listener;

final class SpeedTestAction implements Listener {
    private final Context context;

    private SpeedTestAction(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent() {
        RoomJoinStep.openSpeedTest(context);
    }

    public static Listener of(Context context){
        return new SpeedTestAction(context);
    }
}
