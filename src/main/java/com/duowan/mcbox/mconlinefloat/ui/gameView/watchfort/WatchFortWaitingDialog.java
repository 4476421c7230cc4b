/*
 * Shows a single row once the teams are set: the host gets a row to choose heroes and guests get a
 * note to wait. A tap reaches the OnActionListener only on the host, and only after a listener has
 * been set.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Collections;

/** The teams are set: the host goes on to the heroes (the action), the guests wait for him. */
class WatchFortWaitingDialog extends ChoiceDialog {

    interface OnActionListener {
        void onAction();
    }

    private OnActionListener listener;

    WatchFortWaitingDialog(Context context) {
        // isHost is read when the dialog is built, so the row text is fixed for the dialog's life.
        super(context, context.getString(R.string.wf_teams_set), Collections.singletonList(
                context.getString(GameContext.isHost() ? R.string.wf_choose_heroes : R.string.wf_wait_host)));
        onPick(position -> {
            if (listener != null && GameContext.isHost()) {
                listener.onAction();
            }
        });
    }

    void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
