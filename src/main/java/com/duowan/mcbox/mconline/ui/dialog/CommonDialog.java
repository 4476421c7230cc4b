/*
 * Inflates the common layout once and keeps the title, content and cancel views in fields; the
 * three choice buttons are looked up each time a listener is set. Each pair of setters
 * (setTitleText and setDialogTitle, setFirstClickListener and setFirstButtonListener, and so on)
 * forwards to the one that writes the view, so either name has the same effect. No handler here
 * closes the dialog; that happens only in the listeners the screen supplies.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * A dialog with a title, a text, three choice buttons (the share channels: Moments, WeChat and
 * More) and a cancel button. Each button runs the listener the screen set for it; the screen
 * dismisses the dialog from there.
 */
public class CommonDialog extends Dialog {

    /**
     * Kept as fields because these three views get text as well as listeners.
     */
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelButton;

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_common);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        contentView = (TextView) findViewById(R.id.common_dialog_content);
        cancelButton = (TextView) findViewById(R.id.common_dialog_cancel);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Same effect as setTitleText.
     */
    public void setDialogTitle(String title) {
        setTitleText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setDialogMessage(String message) {
        setContentText(message);
    }

    /**
     * The view is looked up on every call rather than stored; a second call replaces the first
     * listener, since a view holds one click listener.
     */
    public void setFirstClickListener(View.OnClickListener listener) {
        findViewById(R.id.common_dialog_first).setOnClickListener(listener);
    }

    public void setFirstButtonListener(View.OnClickListener listener) {
        setFirstClickListener(listener);
    }

    public void setSecondClickListener(View.OnClickListener listener) {
        findViewById(R.id.common_dialog_second).setOnClickListener(listener);
    }

    public void setSecondButtonListener(View.OnClickListener listener) {
        setSecondClickListener(listener);
    }

    public void setThirdClickListener(View.OnClickListener listener) {
        findViewById(R.id.common_dialog_third).setOnClickListener(listener);
    }

    public void setThirdButtonListener(View.OnClickListener listener) {
        setThirdClickListener(listener);
    }

    /**
     * Changes only the cancel label; its click behaviour is set separately.
     */
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * The constructor puts no handler on cancel, so what a tap does is only what is set here.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }
}
