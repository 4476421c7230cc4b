/*
 * Builds a WobDialog from the update info on the bus. The title carries the user-facing version,
 * and the message carries the update content and the size, which Formatter turns from bytes into
 * readable text. The neutral text 0 hides the third button.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;
import android.text.format.Formatter;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;

/**
 * A new Netcraft version may be installed: update now (positive) or play on (negative).
 */
public class UpdateAvailableDialog extends WobDialog {
    public UpdateAvailableDialog(Context context, WobUpdateManager.GameUpdateBus bus) {
        super(context, R.style.BaseDialog, context.getString(R.string.wob_update_available_title, bus.info.getUserVersion()),
                context.getString(R.string.wob_update_available_message, bus.info.getUpdateContent(),
                        Formatter.formatFileSize(context, bus.info.getSize())),
                R.string.wob_btn_update, R.string.wob_btn_later, 0);
    }
}
