/*
 * Base for join-chain steps that need the calling activity for dialogs and toasts and the GameInfo
 * of the target room; subclasses read both fields directly.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.chain.ChainStep;

public abstract class RoomStep extends ChainStep {

    protected BaseActivity activity;
    protected GameInfo gameInfo;

    public RoomStep(BaseActivity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }
}
