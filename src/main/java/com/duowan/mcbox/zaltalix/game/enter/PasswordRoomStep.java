/*
 * Chain step that guards password rooms: execute either moves on or opens a dialog.
 * PasswordSubmitListener sends each OK click to onPasswordSubmitted, and PasswordCancelListener
 * sends a cancel to onDialogCancelled. A correct password is stored in ResourceNameRegistry under
 * the room's creator ID, so a later join to a room of that creator with the same password skips
 * the dialog.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.game.enter.ResourceNameRegistry;

import org.apache.commons.lang3.StringUtils;

public class PasswordRoomStep extends RoomStep {

    public PasswordRoomStep(BaseActivity activity, GameInfo gameInfo) {
        super(activity, gameInfo);
    }

    void onDialogCancelled(DialogInterface dialog){
        this.cancel();
    }

    final void onPasswordSubmitted(EditText editText, AlertDialog dialog, View view){
        // Empty input or a wrong password only shows a toast and leaves the dialog open for
        // another try.
        if (StringUtils.isEmpty(editText.getText().toString())) {
            Toast.makeText(activity, R.string.input_paswd_tip, Toast.LENGTH_SHORT).show();
        } else {
            if (StringUtils.equals(gameInfo.getPassword(), editText.getText().toString())) {
                ResourceNameRegistry.getInstance().put(gameInfo.getCreatorId(), gameInfo.getPassword());
                this.next();

                StatReporter.onEvent("join_encrypt_game");

                // dismiss does not fire the cancel listener, so closing the dialog here does not
                // cancel the chain after next().
                dialog.dismiss();
            } else {

                Toast.makeText(activity, R.string.input_paswd_error_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * StringUtils.isEmpty and equals handle null, so a room whose password is null or empty goes
     * straight to next().
     */
    @Override
    public void execute() {
        // 有密码且未记住正确密码时弹出输入框
        if (!StringUtils.isEmpty(gameInfo.getPassword()) && !StringUtils.equals(gameInfo.getPassword(), ResourceNameRegistry.getInstance().get(gameInfo.getCreatorId()))) {
            showPasswordDialog();
        } else {
            this.next();
        }
    }

    public void showPasswordDialog() {

        View layout = (View) LayoutInflater.from(activity).inflate(R.layout.pawsd_input_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(layout);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.pawsd_input_layout);
        // The views are looked up on the dialog only after show and setContentView, because the
        // window content exists only from then on.
        Button sure = (Button) dialog.findViewById(R.id.ok_button);
        EditText paswd = (EditText) dialog.findViewById(R.id.paswd_edit);
        sure.setOnClickListener(PasswordSubmitListener.of(this, paswd, dialog));
        dialog.setOnCancelListener(PasswordCancelListener.of(this));
    }

}
