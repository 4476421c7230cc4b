/*
 * Forwards a cancel of the password dialog, such as back or an outside touch, to
 * PasswordRoomStep.onDialogCancelled, which cancels the chain. A dismiss after a correct password
 * does not reach it.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener {
    private final PasswordRoomStep step;

    private PasswordCancelListener(PasswordRoomStep step) {
        this.step = step;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        step.onDialogCancelled(dialog);
    }

    public static DialogInterface.OnCancelListener of(PasswordRoomStep step) {
        return new PasswordCancelListener(step);
    }
}
