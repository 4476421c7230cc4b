/*
 * A choice dialog with no rows, so that its close button is its only action; setButtonListener()
 * attaches the caller's action to that button and returns the dialog, so calls can be chained.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/**
 * Tells a player who came in during a race that he waits for the next one; its button closes it
 * and runs what the caller gives.
 */
public class WaitingDialog extends ChoiceDialog {

    public WaitingDialog(Context context) {
        super(context, context.getString(R.string.reckless_waiting), Collections.emptyList());
    }

    public WaitingDialog setButtonListener(Runnable listener) {
        onClose(listener);
        return this;
    }
}
