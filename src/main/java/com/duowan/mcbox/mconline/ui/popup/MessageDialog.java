/*
 * Shows a title and message with either one OK button or a two-button menu. The setters return
 * this for chaining and only store values. onCreate runs on the first show, inflates
 * app_dialog_layer and copies those values into the views, so they must be set before showing.
 * show then picks the button layout from layerMode once super.show() has created the views. A
 * button click calls the matching Listener, if one is set, and then dismisses the dialog.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.listener.Listener;

public class MessageDialog extends AlertDialog {

    // 1: 只显示确定按钮; 0: 显示双按钮菜单
    private int layerMode = 1;

    private TextView titleView = null;
    private TextView msgView = null;

    private Button okButton = null;
    private Button okButton2 = null;
    private Button cancelButton = null;

    private LinearLayout menuLayer = null;

    private Listener cancelListener = null;
    private Listener okListener = null;

    private String title = "";
    private String msg = "";
    private String cancelText = "";
    private String okText = "";

    public MessageDialog setMode(int mode) {
        layerMode = mode;
        return this;
    }

    /**
     * This is the framework cancel listener, fired on cancel such as the back key. Button clicks
     * dismiss rather than cancel, so they do not fire it.
     */
    public MessageDialog setDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
        super.setOnCancelListener(cancelListener);
        return this;
    }

    public MessageDialog setCancelListener(Listener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public MessageDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MessageDialog setOkListener(Listener okListener) {
        this.okListener = okListener;
        return this;
    }

    /**
     * Because this overload takes a String, a String argument resolves here rather than to
     * Dialog.setTitle(CharSequence). It only stores the text for onCreate to put into title_view.
     */
    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MessageDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_layer);// 设置窗口文件，内容
        titleView = (TextView) this.findViewById(R.id.title_view);
        okButton = (Button) this.findViewById(R.id.ok_button);
        okButton2 = (Button) this.findViewById(R.id.ok_button2);
        cancelButton = (Button) this.findViewById(R.id.cancel_button);
        menuLayer = (LinearLayout) this.findViewById(R.id.menu_layer);
        msgView = (TextView) this.findViewById(R.id.msg_textview);

        okButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        okButton2.setOnClickListener(new ButtonClickListener());

        // Both OK buttons get okText, since show makes only one of them visible at a time.
        titleView.setText(title);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
        okButton2.setText(okText);
        msgView.setText(msg);
    }

    @Override
    public void show() {
        super.show();
        // This must come after super.show(), because menuLayer and okButton are only looked up in
        // onCreate, which the first show triggers.
        if (layerMode == 1) {
            menuLayer.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else if (layerMode == 0) {
            menuLayer.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮事件监听器
     *
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok_button:
                    // ok_button and ok_button2 both fire okListener, so the two modes differ only
                    // in which buttons are visible.
                    if (okListener != null) {
                        okListener.onEvent();
                    }
                    break;

                case R.id.cancel_button:
                    if (cancelListener != null) {
                        cancelListener.onEvent();
                    }
                    break;

                case R.id.ok_button2:
                    if (okListener != null) {
                        okListener.onEvent();
                    }
                    break;
                default:
                    break;
            }
            // Every click, including one with an unmatched id, ends by dismissing the dialog,
            // after any listener has run.
            MessageDialog.this.dismiss();
        }

    }

}
