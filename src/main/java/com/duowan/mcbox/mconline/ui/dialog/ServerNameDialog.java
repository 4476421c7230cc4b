/*
 * Fills the field with the current name. Confirm trims the text, refuses an empty one with a tip,
 * and sends it with DomainServerApi.setServerName. The event and the dismiss wait for success on
 * the main thread; a failure shows the error's message and leaves the dialog open.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mconline.core.event.DomainEvents;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Renames a friend server; the new name is posted (DomainEvents.FriendServerChangedEvent) once
 * the server took it.
 */
public class ServerNameDialog extends Dialog {
    /**
     * Fixed at construction; every rename request from this dialog goes to this server.
     */
    private final int sid;
    private final EditText nameEdit;

    public ServerNameDialog(Context context, int sid, String name) {
        super(context, R.style.BaseDialog);
        this.sid = sid;
        setContentView(R.layout.dialog_server_name);
        nameEdit = (EditText) findViewById(R.id.server_name_edit);
        nameEdit.setText(name);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_btn).setOnClickListener(v -> rename());
    }

    private void rename() {
        String name = nameEdit.getText().toString().trim();
        // Input of only spaces counts as empty after trimming, so "  " shows the tip and sends
        // nothing.
        if (name.isEmpty()) {
            ToastUtils.show(R.string.input_friend_server_name_tip);
            return;
        }
        DomainServerApi.setServerName(sid, name).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
            EventBusHelper.post(new DomainEvents.FriendServerChangedEvent(name));
            dismiss();
        }, e -> ToastUtils.show(e.getMessage()));
    }
}
