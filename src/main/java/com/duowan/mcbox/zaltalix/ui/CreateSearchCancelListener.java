package com.duowan.mcbox.zaltalix.ui;

import android.content.DialogInterface;

import d.i_2;

/**
 * Cancel listener that needs no activity instance, because cancelSearch is static.
 */
final class CreateSearchCancelListener implements android.content.DialogInterface.OnCancelListener {

    private final i_2 dialog;

    private CreateSearchCancelListener(i_2 dialog) {
        this.dialog = dialog;
    }

    public static android.content.DialogInterface.OnCancelListener create(i_2 dialog) {
        return new CreateSearchCancelListener(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes the captured i_2 first and the cancelled DialogInterface second.
        CreateSearchActivity.cancelSearch(this.dialog, dialog);
    }
}
