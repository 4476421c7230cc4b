/*
 * Formats the title from the version and the message from the download size, then offers one
 * button, retry. Because negative and neutral are passed as 0, the only other way to leave is back
 * or a tap outside, which runs the cancel listener.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;
import android.text.format.Formatter;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;

/**
 * An earlier download of this update failed and there is no Wi-Fi to retry it quietly: download it
 * again (positive).
 */
public class UpdateFailedDialog extends WobDialog {
    public UpdateFailedDialog(Context context, WobUpdateManager.GameUpdateBus bus) {
        super(context, R.style.BaseDialog, context.getString(R.string.wob_update_failed_title, bus.info.getUserVersion()),
                context.getString(R.string.wob_update_failed_message, Formatter.formatFileSize(context, bus.info.getSize())),
                R.string.wob_btn_retry, 0, 0);
    }
}
