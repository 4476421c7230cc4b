/*
 * Click listener for the OK button of the password dialog. It holds the step, the input field and
 * the dialog, and passes all three to onPasswordSubmitted, which decides whether to advance, show
 * a toast or dismiss.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class PasswordSubmitListener implements View.OnClickListener {

    private final PasswordRoomStep step;
    private final EditText editText;
    private final AlertDialog dialog;

    private PasswordSubmitListener(PasswordRoomStep step, EditText editText, AlertDialog dialog) {
        this.step = step;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        step.onPasswordSubmitted(editText, dialog, view);
    }

    public static View.OnClickListener of(PasswordRoomStep step, EditText paswd, AlertDialog dialog) {
        return new PasswordSubmitListener(step, paswd, dialog);
    }
}
