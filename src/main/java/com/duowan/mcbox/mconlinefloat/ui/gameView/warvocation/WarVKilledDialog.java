/*
 * Offers two choices after a death and runs the matching Runnable once the dialog is dismissed.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Arrays;

/**
 * The player was killed: go on with his vocation, or take another.
 */
class WarVKilledDialog extends ChoiceDialog {

    private Runnable continueListener;
    private Runnable reselectListener;

    WarVKilledDialog(Context context) {
        super(context, context.getString(R.string.warv_killed), Arrays.asList(context.getString(R.string.warv_continue),
                context.getString(R.string.warv_reselect)));
        onPick(position -> {
            dismiss();
            // Position 0 is the continue entry, as passed to the parent, and any other position
            // runs reselect. A missing listener just closes the dialog.
            Runnable r = position == 0 ? continueListener : reselectListener;
            if (r != null) {
                r.run();
            }
        });
    }

    void setOnContinueListener(Runnable listener) {
        this.continueListener = listener;
    }

    void setOnReselectListener(Runnable listener) {
        this.reselectListener = listener;
    }
}
