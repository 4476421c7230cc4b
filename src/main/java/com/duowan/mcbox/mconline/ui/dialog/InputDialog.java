/*
 * Setters for the hint, the length limit and the listener return the dialog for chaining; the
 * listener runs before dismiss and gets the text exactly as typed.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.duowan.mcbox.mconline.R;

import rx.functions.Action1;

/**
 * A one-line text to type, started with the given text; OK hands the text to the confirm
 * listener and closes, Cancel just closes.
 */
public class InputDialog extends Dialog {
    private final EditText input;
    private Action1<String> confirmListener;

    public InputDialog(Context context, String text) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_input);
        input = (EditText) findViewById(R.id.input_ev);
        input.setText(text);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok_button).setOnClickListener(v -> {
            if (confirmListener != null) {
                // Not trimmed or checked, so empty text is passed too.
                confirmListener.call(input.getText().toString());
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        });
    }

    public InputDialog setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public InputDialog setMaxLength(int length) {
        // Replaces any filters the field had with this single length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    public InputDialog setOnConfirmListener(Action1<String> listener) {
        this.confirmListener = listener;
        return this;
    }
}
