/*
 * Chain step that continues only when LoginChecker reports a connectable session. Otherwise
 * LoginChecker has already opened LoginActivity and the chain is cancelled, so signing in does not
 * resume it.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.ChainStep;

public class LoginCheckStep extends ChainStep {

    private BaseActivity activity;

    public LoginCheckStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        if (LoginChecker.checkLoggedIn(activity)) {
            this.next();
        } else {
            this.cancel();
        }
    }
}
