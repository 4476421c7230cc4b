/*
 * Shows row 3, holding fixed reward text with no stream behind it.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;

/** The reward the match holds for its winners. */
public class RewardView extends BaseWarView {

    public RewardView(Context context) {
        super(context, 3);
    }

    public void show() {
        text.setText(R.string.base_war_reward);
        showWindow();
    }
}
