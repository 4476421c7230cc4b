package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.zaltalix.support.LoginGate;
import com.duowan.mcbox.zaltalix.ui.BaseActivity;
import com.duowan.mconline.core.chain.ChainStep;

public class LoginCheckStep extends ChainStep {

    private BaseActivity activity;

    public LoginCheckStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        if (LoginGate.checkLoggedIn(activity)) {
            this.next();
        } else {
            this.cancel();
        }
    }
}
