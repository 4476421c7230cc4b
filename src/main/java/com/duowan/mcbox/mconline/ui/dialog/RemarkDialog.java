/*
 * Call setFriendInfo before showing the dialog: it fills the field, and save later reads the
 * friend it stored. Confirm sends the trimmed text. The local copy, the event and the dismiss all
 * wait for the server's success on the main thread. On failure only a toast appears, and the
 * dialog stays open for another try.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Edits the remark the user gives a friend. The server keeps it first; then the friend list holds
 * it and RemarkChangedEvent tells the screens that show it.
 */
public class RemarkDialog extends Dialog {

    /** Posted once a friend's remark has changed. */
    public static class RemarkChangedEvent {
    }

    private final EditText remarkEdit;
    private FriendInfo friendInfo;

    public RemarkDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_remark);
        remarkEdit = (EditText) findViewById(R.id.remark_edit);
        findViewById(R.id.remark_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.remark_confirm_btn).setOnClickListener(v -> save());
    }

    /** The friend whose remark is edited; null when the user is not a friend (nothing is saved). */
    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
        // A friend's current remark fills the field; with no friend the field starts empty.
        remarkEdit.setText(friendInfo == null ? "" : friendInfo.getRemark());
    }

    private void save() {
        if (friendInfo == null) {
            ToastUtils.show(R.string.remark_failed);
            dismiss();
            return;
        }
        // The id and the text are captured before the request, so the success callback stores
        // exactly what was sent even if the field changes meanwhile.
        final int boxId = friendInfo.getBoxId();
        final String remark = remarkEdit.getText().toString().trim();
        ServerApi.setRemark(boxId, remark)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // The local copy is updated before the event is posted, since the event
                    // carries no data and listeners read the remark from the friend list.
                    FriendManager.getInstance().setRemark(boxId, remark);
                    EventBusHelper.post(new RemarkChangedEvent());
                    dismiss();
                }, e -> ToastUtils.show(R.string.remark_failed));
    }
}
