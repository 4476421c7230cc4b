/*
 * A plain dialog holding one padded text view with the match's rules.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;

/**
 * The match's rules.
 */
class RuleDialog extends Dialog {

    RuleDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        // 16dp of padding on every side, converted to pixels with the screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        // The kills to win are read once, when the dialog is built, so it must be created after
        // targetScore is set to show the right number.
        text.setText(context.getString(R.string.redblue_rules, GameState.targetScore));
        setContentView(text);
    }
}
