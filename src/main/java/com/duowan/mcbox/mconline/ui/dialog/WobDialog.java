/*
 * Subclasses pass the title, the message and string resources for the three buttons, where 0 hides
 * a button; callers then attach listeners through chained setters. A button dismissal does not
 * count as a cancel, so cancelListener runs only after back or an outside tap, never after a
 * button.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * The dialogs of the Netcraft room screen: a title, a text and up to three buttons. A button
 * closes the dialog and runs its listener; back or a tap outside cancels it and runs the cancel
 * listener.
 */
public class WobDialog extends Dialog {
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;
    private View.OnClickListener cancelListener;

    protected WobDialog(Context context, int theme, CharSequence title, CharSequence message,
                        int positiveText, int negativeText, int neutralText) {
        super(context, theme);
        setContentView(R.layout.dialog_wob);
        ((TextView) findViewById(R.id.wob_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.wob_dialog_message)).setText(message);
        positiveButton = button(R.id.wob_dialog_positive, positiveText);
        negativeButton = button(R.id.wob_dialog_negative, negativeText);
        neutralButton = button(R.id.wob_dialog_neutral, neutralText);
        setOnCancelListener(dialog -> {
            if (cancelListener != null) {
                // The cancel listener receives a null view, since no button was pressed.
                cancelListener.onClick(null);
            }
        });
    }

    private Button button(int id, int text) {
        Button button = (Button) findViewById(id);
        // A hidden button is still returned and kept, so setting its listener does no harm; it
        // just can never be tapped.
        if (text == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
        return button;
    }

    private WobDialog listen(Button button, View.OnClickListener listener) {
        // The listener is called without a null check, so a non-null one must be passed; each call
        // replaces the button's earlier listener.
        button.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public WobDialog setPositiveListener(View.OnClickListener listener) {
        return listen(positiveButton, listener);
    }

    public WobDialog setNegativeListener(View.OnClickListener listener) {
        return listen(negativeButton, listener);
    }

    public WobDialog setNeutralListener(View.OnClickListener listener) {
        return listen(neutralButton, listener);
    }

    public WobDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
