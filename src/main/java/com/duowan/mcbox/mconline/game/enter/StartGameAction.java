/*
 * Either shows a cancellable loading dialog with the start-game message or asks the current
 * loading dialog to dismiss after a delay, then calls next() right away in both cases.
 */
package com.duowan.mcbox.mconline.game.enter;

import android.content.DialogInterface;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.game.enter.RoomStep;

/**
 * Chain of Responsibility - step for starting a game.
 */
public class StartGameAction extends RoomStep {
    private boolean showStartTip;

    public StartGameAction(BaseActivity activity, GameInfo gameInfo, boolean showTip) {
        super(activity, gameInfo);
        this.showStartTip = showTip;
    }

    @Override
    public void execute() {
        if (this.showStartTip) {
            // Cancelling this dialog routes to onStartCancelled and then cancel(). Because next()
            // is called without waiting, a user cancel always arrives after next() has run.
            LoadingDialog.show(this.activity, this.activity.getString(R.string.start_game_tip), (DialogInterface dialog) -> onStartCancelled(dialog));
        }else{
            // Without the tip, no new dialog is shown, and a loading dialog left open by an
            // earlier step is closed instead.
            LoadingDialog.dismissDelayed();
        }
		next();
    }

    private void onStartCancelled(DialogInterface dialog) {
        cancel();
    }
}
