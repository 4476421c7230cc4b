/*
 * Lets the chain continue only when BoxDetailLauncher.checkCanCreate answers true for this screen;
 * otherwise the chain is cancelled, and any notice comes from that check, not from this step.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Stops a room creation while the player's hosting is paused, with the notice of the time left.
 */
public class CheckGameStep extends ChainStep {
    private final BaseActivity activity;

    public CheckGameStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        if (BoxDetailLauncher.checkCanCreate(activity)) {
            next();
        } else {
            cancel();
        }
    }
}
