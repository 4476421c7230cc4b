/*
 * A chain step that gates room creation on the user agreement. When the agreement was already
 * accepted, it advances at once. Otherwise it shows an agree/refuse dialog. Agreeing stores the
 * acceptance and advances; refusing cancels and stores nothing, so the next run asks again.
 */
package com.duowan.mcbox.mconline.utils.createroom;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Lets a room's creation go on only once the user has accepted the user agreement: asked the first
 * time, remembered once accepted; refusing stops the chain, and the next creation asks again.
 */
public class EULAGameStage extends ChainStep {
    private final BaseActivity activity;

    public EULAGameStage(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        if (McboxKeyProvider.isEulaAccepted()) {
            next();
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        // The dialog cannot be dismissed with back or an outside tap, so only the two buttons
        // decide.
        dialog.setCancelable(false);
        dialog.setMode(0)
                .setTitle(activity.getString(R.string.eula_title))
                .setMsg(activity.getString(R.string.eula_msg))
                .setOkText(activity.getString(R.string.eula_agree))
                .setCancelText(activity.getString(R.string.eula_refuse))
                .setOkListener(() -> {
                    // Stored before next(), so the acceptance holds even if a later step fails.
                    McboxKeyProvider.setEulaAccepted();
                    next();
                })
                .setCancelListener(this::cancel)
                .show();
    }
}
