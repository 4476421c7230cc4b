/*
 * Stand-in for the Netcraft game's update download dialog (com.next.netcraft.ui.DownloadDialog), a
 * part of the game's library that is not in this checkout: a bar with the share downloaded and,
 * unless the update is forced, a button that cancels the download. Built in code, as the game's
 * resources are not here either.
 */
package com.next.netcraft.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.next.netcraft.download.DownloadManager;

public class DownloadDialog extends Dialog {
    private final ProgressBar bar;
    private final TextView percent;
    private final Button cancel;

    public DownloadDialog(Context context, DownloadManager manager) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        percent = new TextView(context);
        cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            manager.cancel();
            dismiss();
        });
        layout.addView(bar);
        layout.addView(percent);
        layout.addView(cancel);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /** A forced update can be neither cancelled nor dismissed with back. */
    public void setCancelAllowed(boolean allowed) {
        setCancelable(allowed);
        cancel.setEnabled(allowed);
    }

    /** fraction runs from 0 to 1. */
    public void setProgress(float fraction) {
        int value = Math.round(fraction * 100);
        bar.setProgress(value);
        percent.setText(value + "%");
    }
}
