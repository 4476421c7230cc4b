package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.zaltalix.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.chain.ChainStep;

public abstract class RoomStep extends ChainStep {

    BaseActivity activity;
    GameInfo gameInfo;

    public RoomStep(BaseActivity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }
}
