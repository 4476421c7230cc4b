/*
 * Keeps one loading dialog in a static field that every instance and static caller shares.
 * showDialog builds it from net_loading_layer with the given message and listeners, and does
 * nothing while one is already showing. Instance methods keep a message and a cancelable flag and
 * apply them after showDialog. The int-style overloads also replace the layout's spinner with a
 * ProgressBar of that style attribute. Closing is either immediate through dismiss or delayed
 * through the static handler, which closes whatever dialog is current when the message arrives.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.util.LoadingStyles;

public class LoadingDialog {

    /**
     * Because this field is shared, one screen's dismiss or delayed dismiss closes a dialog
     * another screen opened.
     */
    private static Dialog dialog = null;
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null check is needed because a direct dismiss may already have cleared the field
            // before the delayed message runs.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    /**
     * A screen's handle on the one loading dialog (BaseActivity.getLoadingDialog()): it shows the
     * dialog over that screen, with the message, the spinner size and the cancelable flag the
     * screen asks for.
     */
    private final Context context;
    private String message = "";
    /**
     * Only show() and the int-style show overloads apply this flag; showDialog itself always
     * starts the dialog as cancelable.
     */
    private boolean cancelable = true;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        showDialog(context, message, null, null);
        // showDialog returns early while a dialog is showing, so in that case the flag goes to the
        // dialog that already exists.
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Shows msg; style names a look, and this dialog has only one.
     */
    public void show(String msg, String style, DialogInterface.OnCancelListener listener) {
        showDialog(context, msg, listener, null);
    }

    /** The message, with the detail under it when there is one. */
    public void showMessage(String message, String detail, DialogInterface.OnCancelListener listener) {
        show(detail == null || detail.isEmpty() ? message : message + "\n" + detail, LoadingStyles.get(1), listener);
    }

    public void showLoading(String msg, int style, DialogInterface.OnCancelListener listener) {
        show(context, msg, style, listener);
    }

    /** style: the spinner's style attribute (com.duowan.mconline.core.util.LoadingStyles). */
    public void show(String message, int style, DialogInterface.OnCancelListener listener) {
        show(context, message, style, listener);
    }

    /**
     * style is the spinner's style attribute (LoadingStyles).
     */
    public void show(Context context, String msg, int style, DialogInterface.OnCancelListener listener) {
        showDialog(context, msg, listener, null);
        // The spinner is taken to be child 0 of the message TextView's parent. The new ProgressBar
        // reuses that index and those layout params, so its position and size stay the same.
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.text).getParent();
        View spinner = content.getChildAt(0);
        content.removeView(spinner);
        content.addView(new ProgressBar(context, null, style), 0, spinner.getLayoutParams());
        dialog.setCancelable(cancelable);
    }

    public void hide() {
        dismiss();
    }

    /**
     * The loading dialog with its cancel and dismiss listeners; a back key listener if given.
     */
    public void showProgress(String msg, int style, DialogInterface.OnCancelListener onCancel,
                             DialogInterface.OnDismissListener onDismiss, DialogInterface.OnKeyListener onKey,
                             boolean cancelable) {
        show(context, msg, style, onCancel);
        // These run after showDialog, so they replace the null dismiss listener it set.
        dialog.setOnDismissListener(onDismiss);
        dialog.setOnKeyListener(onKey);
        dialog.setCancelable(cancelable);
    }

    public void dismiss(long delayMs) {
        dismissDelayed(delayMs);
    }

    public void dismissDelay(long delayMs) {
        dismissDelayed(delayMs);
    }

    public static void dismissDelayed() {
        // A second call posts a second message rather than moving the first. Each message closes
        // whichever dialog is current when it fires.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public static void dismissDelayed(long interval) {
        handler.sendEmptyMessageDelayed(0, interval);
    }

    public static void show(Context context, int msgResId, DialogInterface.OnCancelListener listener) {
        String msg = context.getString(msgResId);
        showDialog(context, msg, listener, null);
    }

    public static void show(Context context, String msg, DialogInterface.OnCancelListener listener) {
        showDialog(context, msg, listener, null);
    }

    public static void showDialog(final Context context, String msg, final DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener) {
        // A dialog that is already showing is kept as it is, and the new message and listeners are
        // ignored. For example, showing "A" and then "B" still shows A.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A dialog that exists but is no longer showing, such as one cancelled by the back key, is
        // dropped and rebuilt.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.net_loading_layer, null);
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(msg);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        // Touches outside the dialog never cancel it, but the back key does unless a caller's
        // setCancelable turns that off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();

    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
