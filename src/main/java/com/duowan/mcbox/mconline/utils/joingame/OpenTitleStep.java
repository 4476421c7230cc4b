/*
 * Shows the screen's loading dialog with the given title and loading style 1, then hands on at
 * once without waiting. The dialog stays up until a later step, such as DomainSyncStep, hides it.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Shows the loading dialog with the given title while the game is being opened.
 */
public class OpenTitleStep extends ChainStep {
    private final BaseActivity activity;
    private final String title;

    public OpenTitleStep(BaseActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void execute() {
        activity.getLoadingDialog().showLoading(title, LoadingStyles.get(1), null);
        next();
    }
}
