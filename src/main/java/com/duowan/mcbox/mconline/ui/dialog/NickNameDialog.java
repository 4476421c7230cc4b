/*
 * The edit box starts with AccountManager's current nickname. Saving trims the text, refuses it if
 * empty, closes silently when no user is stored, and otherwise sends the user id, the new name and
 * the current avatar URL through UserUpdateClient, handling the reply on the main thread. The
 * local user changes only after a 200 reply, so a failed save leaves AccountManager and the
 * screens as they were, and the dialog stays open for another try.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.UserUpdateClient;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Changes the user's nickname. The server keeps it first; then the user kept by AccountManager
 * holds it and NickNameChangedEvent tells the screens.
 */
public class NickNameDialog extends Dialog {

    /** Posted once the nickname has changed; read the new one from AccountManager. */
    public static class NickNameChangedEvent {
    }

    private final EditText nickNameEdit;

    public NickNameDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_nick_name);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        // Read once, at construction.
        nickNameEdit.setText(AccountManager.getInstance().getNickName());
        findViewById(R.id.nick_name_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.nick_name_confirm_btn).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed so a name of only spaces counts as empty and outer spaces are not sent.
        final String nickName = nickNameEdit.getText().toString().trim();
        final UserSimple user = AccountManager.getInstance().getUserSimple();
        if (StringUtils.isEmpty(nickName)) {
            ToastUtils.show(R.string.user_edit_nick_name_empty);
            return;
        }
        // Checked after the empty test, so empty input always gets the toast, even with no user.
        if (user == null) {
            dismiss();
            return;
        }
        // The avatar URL goes along unchanged because the call takes the name and avatar together.
        UserUpdateClient.updateAccount(user.getUserId(), nickName, user.getAvatarUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Any other code is a failure; e.g. a reply with code 500 shows the toast and
                    // keeps the dialog open.
                    if (result.getCode() != 200) {
                        ToastUtils.show(R.string.user_edit_save_failed);
                        return;
                    }
                    // The user object is changed, then saved, then the event is posted, so
                    // receivers that read AccountManager already get the new name.
                    user.setNickName(nickName);
                    AccountManager.getInstance().saveUserSimple(user);
                    EventBusHelper.post(new NickNameChangedEvent());
                    dismiss();
                }, e -> ToastUtils.show(R.string.user_edit_save_failed));
    }
}
