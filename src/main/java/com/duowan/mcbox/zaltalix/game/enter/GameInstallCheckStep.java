/*
 * Chain step that lets the join go on only when the game is installed. When it is missing,
 * checkGameInstalled shows a prompt whose OK button, through GameInstallPromptAction, calls
 * onInstallConfirmed and opens DownloadGameActivity. The step cancels straight away rather than
 * waiting for the prompt.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.Context;
import android.content.Intent;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.mconline.ui.switchversion.DownloadGameActivity;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.probe.LaunchHelper;

public class GameInstallCheckStep extends ChainStep {

    private BaseActivity activity;

    public GameInstallCheckStep(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the install prompt and returns false when the game is missing; it touches no step
     * state, so code outside the chain can call it on its own.
     */
    public static boolean checkGameInstalled(Context context) {
        if (!LaunchHelper.isMcInstalled(context)) {
            MessageDialog messageDlg = new MessageDialog(context);
            messageDlg.setMode(0)
                    .setTitle(context.getString(R.string.install_game_tip))
                    .setMsg(context.getString(R.string.download_mc))
                    .setOkText(context.getString(R.string.go_to_install_game_tip))
                    .setOkListener(GameInstallPromptAction.of(context))
                    .show();

            return false;
        }
        return true;
    }

    public static void launchDownloadActivity(Context context){
        Intent it = new Intent(context, DownloadGameActivity.class);
        context.startActivity(it);
    }

    static void onInstallConfirmed(Context context) {
        launchDownloadActivity(context);
    }

    @Override
    public void execute() {
        // Cancels right after the prompt is shown, so installing the game never resumes this
        // chain.
        if (checkGameInstalled(activity)) {
            this.next();
        } else {
            this.cancel();
        }
    }
}
