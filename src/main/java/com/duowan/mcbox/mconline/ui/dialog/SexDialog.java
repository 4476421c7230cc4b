/*
 * Each button calls select with its sex code. select needs a logged-in user from AccountManager
 * and closes at once without one. The update request runs first, and only a response with code 200
 * leads to the local save, the event and the close. Any other code or an error shows a toast and
 * keeps the dialog open.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.UserUpdateClient;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Picks the user's sex (1 male, 2 female). The server keeps it first; then the user kept by
 * AccountManager holds it and SexSelectedEvent tells the screens.
 */
public class SexDialog extends Dialog {

    /** Posted once the user's sex has changed; read the new one from AccountManager. */
    public static class SexSelectedEvent {
    }

    public SexDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_sex);
        findViewById(R.id.sex_male_btn).setOnClickListener(v -> select(1));
        findViewById(R.id.sex_female_btn).setOnClickListener(v -> select(2));
    }

    private void select(int sex) {
        final UserSimple user = AccountManager.getInstance().getUserSimple();
        if (user == null) {
            dismiss();
            return;
        }
        UserUpdateClient.updateSex(user.getUserId(), sex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A reply that arrives with another code is also a failure; for example, 500
                    // gives the same toast as a network error.
                    if (result.getCode() != 200) {
                        ToastUtils.show(R.string.user_edit_save_failed);
                        return;
                    }
                    // Saved before the event is posted, because SexSelectedEvent carries nothing
                    // and listeners read the sex from AccountManager.
                    user.setSex(sex);
                    AccountManager.getInstance().saveUserSimple(user);
                    EventBusHelper.post(new SexSelectedEvent());
                    dismiss();
                }, e -> ToastUtils.show(R.string.user_edit_save_failed));
    }
}
