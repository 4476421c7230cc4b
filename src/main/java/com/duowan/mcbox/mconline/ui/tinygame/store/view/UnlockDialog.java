/*
 * A confirm dialog that is filled in on each show(info) call and remembers that info for its
 * confirm button. Confirm hands the remembered info to the listener and leaves the dialog open.
 * The other button only dismisses it.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.UnlockInfo;

import rx.functions.Action1;

/** Asks before a good of a mini-game's store is unlocked: its name, description and price. */
public class UnlockDialog extends Dialog {
    /**
     * Optional; with no listener set, confirm does nothing.
     */
    private Action1<UnlockInfo> listener;
    private UnlockInfo info;

    public UnlockDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_unlock_game);
        findViewById(R.id.unlock_vip_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.unlock_normal_btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.call(info);
            }
        });
    }

    public void setOnConfirmListener(Action1<UnlockInfo> listener) {
        this.listener = listener;
    }

    public void show(UnlockInfo info) {
        this.info = info;
        ((TextView) findViewById(R.id.unlock_title_tv)).setText(info.name);
        ((TextView) findViewById(R.id.unlock_message_tv)).setText(info.description);
        ((TextView) findViewById(R.id.unlock_discount_tv)).setText(getContext().getString(R.string.store_price, info.realPrice));
        // The saving line is hidden on every show, and both buttons are relabelled each time to
        // unlock and cancel.
        findViewById(R.id.unlock_saving_tv).setVisibility(android.view.View.GONE);
        ((TextView) findViewById(R.id.unlock_normal_btn)).setText(R.string.store_unlock);
        ((TextView) findViewById(R.id.unlock_vip_btn)).setText(R.string.store_cancel);
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
