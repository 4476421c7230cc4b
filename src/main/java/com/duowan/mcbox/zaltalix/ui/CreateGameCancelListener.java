/*
 * Adapts a dialog cancel event to CreateGameActivity. The activity and an rx Subscription are
 * fixed at construction, and cancelling hands both the Subscription and the cancelled dialog to
 * onCreatingDismissed.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.content.DialogInterface;

import rx.Subscription;

final class CreateGameCancelListener implements android.content.DialogInterface.OnCancelListener {

    private final CreateGameActivity activity;
    private final Subscription dialog;

    private CreateGameCancelListener(CreateGameActivity activity, Subscription dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static android.content.DialogInterface.OnCancelListener create(
            CreateGameActivity activity,
            Subscription dialog
    ) {
        return new CreateGameCancelListener(activity, dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // this.dialog is the stored Subscription, while the bare parameter is the DialogInterface
        // being cancelled.
        activity.onCreatingDismissed(this.dialog, dialog);
    }
}
