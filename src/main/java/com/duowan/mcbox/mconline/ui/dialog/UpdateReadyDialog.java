/*
 * Fills the title with the version and the message with the download size. The positive button is
 * exit and the negative one is update, the reverse of UpdateAvailableDialog, so callers must wire
 * the listeners to match.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;
import android.text.format.Formatter;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;

/**
 * Netcraft must be installed or updated before playing: leave (positive) or update (negative).
 */
public class UpdateReadyDialog extends WobDialog {
    public UpdateReadyDialog(Context context, WobUpdateManager.GameUpdateBus bus) {
        super(context, R.style.BaseDialog, context.getString(R.string.wob_update_required_title, bus.info.getUserVersion()),
                context.getString(R.string.wob_update_required_message, Formatter.formatFileSize(context, bus.info.getSize())),
                R.string.wob_btn_exit, R.string.wob_btn_update, 0);
    }
}
