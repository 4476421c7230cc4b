/*
 * Builds a two-button dialog from a fixed layout. The Builder collects texts and click listeners,
 * and init() creates the dialog, fills in the title and message and wires each button. A button
 * whose text was never set is hidden, and one without a listener just dismisses the dialog.
 */
package duowan.com.xgamesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import duowan.com.xgamesdk.R;

/**
 * The portal's question dialog: a title, a message and two buttons, each handing the dialog to
 * its listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The style and the layout are applied here, so the views that init() looks up exist as
        // soon as the dialog is constructed.
        super(context, R.style.dialog);
        setContentView(R.layout.xgame_custom_dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the builder's current values and does not show it;
         * the caller must call show().
         */
        public CustomDialog init() {
            CustomDialog dialog = new CustomDialog(context);
            ((TextView) dialog.findViewById(R.id.xgame_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.xgame_dialog_message)).setText(message);
            bind(dialog, R.id.xgame_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.xgame_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * which is passed to the listener as the button constant, so a single listener can serve
         * both buttons and tell them apart.
         */
        private static void bind(CustomDialog dialog, int id, String text, DialogInterface.OnClickListener listener, int which) {
            TextView button = (TextView) dialog.findViewById(id);
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // With a listener set, the click does not dismiss the dialog; the listener must
            // dismiss it if the dialog should close.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
