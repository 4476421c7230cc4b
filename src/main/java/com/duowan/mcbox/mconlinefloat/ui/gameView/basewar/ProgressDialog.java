/*
 * Wraps a titled dialog with no rows, shown between matches; callers show it and dismiss it
 * themselves.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/** The match is over: the room waits for its host to start the next one. */
public class ProgressDialog {

    private final ChoiceDialog dialog;

    public ProgressDialog(Context context) {
        dialog = new ChoiceDialog(context, context.getString(R.string.base_war_match_over), Collections.emptyList());
        // Closing triggers no game action of its own.
        dialog.onClose(() -> { });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The dialog is not registered with FrameManager, so only this call, not a reset, takes it
     * down.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
