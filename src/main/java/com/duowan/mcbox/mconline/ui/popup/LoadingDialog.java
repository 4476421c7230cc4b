package com.duowan.mcbox.mconline.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

public class LoadingDialog {

    private static Dialog dialog = null;
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    private final Context context;

    /**
     * The loading dialog of one screen (BaseActivity.getLoadingDialog); there is one dialog at a
     * time for the whole app.
     */
    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows msg; style names a look, and this dialog has only one.
     */
    public void show(String msg, String style, DialogInterface.OnCancelListener listener) {
        showDialog(context, msg, listener, null);
    }

    public void hide() {
        dismiss();
    }

    public static void dismissDelayed() {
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
        if (dialog != null && dialog.isShowing()) {
            return;
        }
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
