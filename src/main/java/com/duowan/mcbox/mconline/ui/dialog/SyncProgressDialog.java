/*
 * A plain dialog whose message and bar the caller updates as the sync goes on; neither setter
 * shows, hides or closes it.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * A message with a bar, for the sync of a friend server's map to this device.
 */
public class SyncProgressDialog extends Dialog {

    public SyncProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_sync_progress);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.sync_message_tv)).setText(message);
    }

    /**
     * The value is passed to the bar unchanged.
     */
    public void setProgress(int progress) {
        ((ProgressBar) findViewById(R.id.sync_pb)).setProgress(progress);
    }
}
