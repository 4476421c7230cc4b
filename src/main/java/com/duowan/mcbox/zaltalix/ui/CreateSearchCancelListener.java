/*
 * Cancel handler that keeps only an rx Subscription and no activity reference. On cancel it calls
 * the static CreateSearchActivity.cancelSearch with that Subscription and the cancelled dialog.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.content.DialogInterface;

import rx.Subscription;

final class CreateSearchCancelListener implements android.content.DialogInterface.OnCancelListener {

    private final Subscription dialog;

    private CreateSearchCancelListener(Subscription dialog) {
        this.dialog = dialog;
    }

    public static android.content.DialogInterface.OnCancelListener create(Subscription dialog) {
        return new CreateSearchCancelListener(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CreateSearchActivity.cancelSearch(this.dialog, dialog);
    }
}
