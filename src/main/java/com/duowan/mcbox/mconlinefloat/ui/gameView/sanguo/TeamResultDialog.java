/*
 * A soldier-choice dialog that cannot be closed by the back key or an outside touch. Its title
 * follows the result type.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

/**
 * The choice of a soldier at a round's start (type 0) or after the player fell (type 1).
 */
class TeamResultDialog extends SelectDialog {

    TeamResultDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    void setResultType(int type) {
        // Type 0 gets the first title. Every other value gets the reselect title.
        setTitleText(type == 0 ? "选择兵种出战" : "重新选择兵种");
    }
}
