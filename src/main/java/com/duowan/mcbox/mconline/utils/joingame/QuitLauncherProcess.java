/*
 * Finishes the activity that ActivityTracker reports in front. With finishAffinity it also
 * finishes the activities below it in the same task that share its affinity. It hands on in every
 * case, even when no activity is tracked.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import android.app.Activity;

import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.util.ActivityTracker;

/**
 * Last step once the game is launched: ends the launcher's side, the lobby's screen in front, so
 * that the game is left alone in front. The lobby's process keeps running, since the hosted room
 * and the game's overlay (its float service) are served from it.
 */
public class QuitLauncherProcess extends ChainStep {
    private final boolean allScreens;

    /**
     * @param allScreens true to end every lobby screen beneath the one in front too (its task's
     *                   screens of the lobby), false to end only the one in front
     */
    public QuitLauncherProcess(boolean allScreens) {
        this.allScreens = allScreens;
    }

    @Override
    public void execute() {
        // Null when no activity is tracked; then nothing is finished, but the chain still goes on.
        Activity front = ActivityTracker.getCurrentActivity();
        if (front != null) {
            if (allScreens) {
                front.finishAffinity();
            } else {
                front.finish();
            }
        }
        next();
    }
}
