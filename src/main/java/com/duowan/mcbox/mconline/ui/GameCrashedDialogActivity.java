/*
 * Shows a one-off crash warning dialog as soon as it is created, records the stat event
 * "error_not_official_mc" and resets GameCrashState. Confirming launches the download activity
 * through GameInstallCheckStep before finishing. Cancelling or dismissing the dialog finishes the
 * activity too, so the activity never outlives its dialog.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mconline.core.game.GameCrashState;
import com.duowan.zaltalix.core.probe.StatReporter;

public class GameCrashedDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_crashed_dialog);
        showCrashDialog();
    }

    private void showCrashDialog() {
        StatReporter.onEvent("error_not_official_mc");
        com.c.a.d_2.e("=============> game crashed");
        DialogBuilder nd = new DialogBuilder(this)
                .withType(0)
                .withTitle(getString(R.string.reminder_tip))
                .withConfirmText(getString(R.string.switch_version_tip_txt))
                .withMessage(getString(R.string.game_crash_warning_txt))
                .withConfirmListener(this::onReturnToGame)
                .withCancelListener(this::onDialogCancel);
        // Any dismissal closes the activity, so the screen never remains without a dialog.
        nd.setOnDismissListener(this::onDialogDismiss);
        nd.show();
        // The reset runs right after show() and does not wait for the user's choice, so the crash
        // state is cleared even if the dialog is only dismissed.
        GameCrashState.reset();
    }

    void onReturnToGame() {
        GameInstallCheckStep.launchDownloadActivity(this);
        finish();
    }

    void onDialogCancel(DialogInterface d) {
        finish();
    }

    void onDialogDismiss(DialogInterface d) {
        finish();
    }
}
