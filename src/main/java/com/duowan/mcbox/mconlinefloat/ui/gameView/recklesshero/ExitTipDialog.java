/*
 * Shows a dialog with no rows, titled with the closed-room message.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/**
 * Tells the player that the race's room was closed.
 */
public class ExitTipDialog extends ChoiceDialog {

    public ExitTipDialog(Context context) {
        super(context, context.getString(R.string.reckless_closed), Collections.emptyList());
        // Closing triggers no game action of its own.
        onClose(() -> { });
    }
}
