/*
 * Shows the rules text in a padded TextView, with the current GameContext.targetScore filled into
 * the string.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

/** The game's rules. */
class WarVRuleDialog extends Dialog {

    WarVRuleDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        // Converts 16 dp to pixels: at a density of 3 the padding is 48 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(context.getString(R.string.warv_rules, GameContext.targetScore));
        setContentView(text);
    }
}
