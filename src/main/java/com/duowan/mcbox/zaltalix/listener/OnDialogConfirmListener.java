/*
 * Lets a caller run its own code when a dialog's confirm button is tapped.
 */
package com.duowan.mcbox.zaltalix.listener;

/**
 * Called when the confirm button of a {@link com.duowan.mcbox.mconline.ui.dialog.DialogBuilder}
 * dialog is tapped.
 */
public interface OnDialogConfirmListener {
    void onConfirm();
}
