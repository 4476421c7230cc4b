/*
 * A chain step that handles a failed opening of a friend server. It hides the activity's loading
 * dialog, then runs the optional handler that was passed in.
 */
package com.duowan.mcbox.mconline.utils.domain;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Runs when opening a friend server failed: hides the loading dialog and runs the screen's
 * handler.
 */
public class DomainErrorStep extends ChainStep {
    private final BaseActivity activity;
    private final Runnable onError;

    public DomainErrorStep(BaseActivity activity, Runnable onError) {
        this.activity = activity;
        this.onError = onError;
    }

    @Override
    public void execute() {
        // The dialog is hidden before the handler runs, so the handler can show its own dialog
        // without the loading one on top.
        activity.getLoadingDialog().hide();
        // The handler may be null, in which case only the dialog is hidden.
        if (onError != null) {
            onError.run();
        }
    }
}
