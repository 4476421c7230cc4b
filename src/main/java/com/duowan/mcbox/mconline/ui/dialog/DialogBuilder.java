/*
 * Extends MessageDialog and routes the confirm button through one fixed handler: the constructor
 * registers onConfirmClick with the superclass, and every confirm setter, including the overridden
 * setOkListener, only replaces the confirmAction field that handler reads. The constructor also
 * sets mode 0 and the default confirm and cancel labels from string resources. setMode keeps its
 * own copy of the mode so the handler knows which button view to pass. Message gravity is stored
 * and applied only in onCreate, and every setter returns this for chaining.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.listener.Listener;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.zaltalix.listener.OnDialogConfirmListener;

/**
 * The chained form of {@link MessageDialog}: a title, a message and a confirm button, with a
 * cancel button beside it in type 0 (the default) or the confirm button alone in type 1. Either
 * button closes the dialog; the confirm listener runs on the confirm button. The screens of
 * several versions name the same setters differently (type/mode/style, confirm/positive/ok), so
 * each name is kept and they all set the same thing.
 */
public class DialogBuilder extends MessageDialog {

    /**
     * Mirror of the mode last passed to super.setMode, read by onConfirmClick; starts at 0 to
     * match the constructor's super.setMode(0).
     */
    private int mode = 0;
    /**
     * Boxed so null can mean "keep the layout's gravity", distinct from every real gravity value.
     */
    private Integer messageGravity;
    /**
     * Null until a confirm setter runs; a confirm tap then does nothing here.
     */
    private View.OnClickListener confirmAction;

    public DialogBuilder(Context context) {
        super(context);
        super.setMode(0);
        super.setOkText(context.getString(R.string.confirm));
        super.setCancelText(context.getString(R.string.cancel));
        // Registered once; the override of setOkListener below never calls super, so this stays
        // the superclass's ok listener and later setters swap only confirmAction.
        super.setOkListener(this::onConfirmClick);
    }

    /**
     * Chooses the view handed to the action: ok_button2 in mode 0, ok_button in any other mode;
     * e.g. after setMode(1) the listener receives the ok_button view.
     */
    private void onConfirmClick() {
        if (confirmAction != null) {
            confirmAction.onClick(findViewById(mode == 0 ? R.id.ok_button2 : R.id.ok_button));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass goes first so the layout exists before msg_textview is looked up.
        super.onCreate(savedInstanceState);
        // Dialog.onCreate runs once, on the first show or create, so setMessageGravity has effect
        // only when called before that.
        if (messageGravity != null) {
            ((TextView) findViewById(R.id.msg_textview)).setGravity(messageGravity);
        }
    }

    @Override
    public DialogBuilder setMode(int mode) {
        // Stored before passing up so onConfirmClick and the superclass agree on the mode.
        this.mode = mode;
        super.setMode(mode);
        return this;
    }

    /**
     * setType, setStyle and withType all forward here.
     */
    public DialogBuilder setType(int type) {
        return setMode(type);
    }

    public DialogBuilder setStyle(int style) {
        return setMode(style);
    }

    public DialogBuilder withType(int type) {
        return setMode(type);
    }

    @Override
    public DialogBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public DialogBuilder setTitleText(String title) {
        return setTitle(title);
    }

    public DialogBuilder withTitle(String title) {
        return setTitle(title);
    }

    @Override
    public DialogBuilder setMsg(String msg) {
        super.setMsg(msg);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        return setMsg(message);
    }

    public DialogBuilder setMessageText(String message) {
        return setMsg(message);
    }

    public DialogBuilder withMessage(String message) {
        return setMsg(message);
    }

    /**
     * Takes a Gravity constant; only stored until onCreate.
     */
    public DialogBuilder setMessageGravity(int gravity) {
        messageGravity = gravity;
        return this;
    }

    @Override
    public DialogBuilder setOkText(String okText) {
        super.setOkText(okText);
        return this;
    }

    public DialogBuilder setConfirmText(String text) {
        return setOkText(text);
    }

    public DialogBuilder setPositiveText(String text) {
        return setOkText(text);
    }

    public DialogBuilder withConfirmText(String text) {
        return setOkText(text);
    }

    @Override
    public DialogBuilder setCancelText(String cancelText) {
        super.setCancelText(cancelText);
        return this;
    }

    @Override
    public DialogBuilder setOkListener(Listener okListener) {
        confirmAction = v -> okListener.onEvent();
        return this;
    }

    /**
     * All confirm overloads and aliases end here, so whichever was called last wins.
     */
    public DialogBuilder setOnConfirmListener(View.OnClickListener listener) {
        confirmAction = listener;
        return this;
    }

    public DialogBuilder setOnConfirmListener(OnDialogConfirmListener listener) {
        return setOnConfirmListener(v -> listener.onConfirm());
    }

    public DialogBuilder setOnConfirmListener(DialogInterface.OnClickListener listener) {
        // Adapts the DialogInterface form, reporting this dialog as the source and BUTTON_POSITIVE
        // as the button.
        return setOnConfirmListener(v -> listener.onClick(this, DialogInterface.BUTTON_POSITIVE));
    }

    public DialogBuilder setConfirmListener(View.OnClickListener listener) {
        return setOnConfirmListener(listener);
    }

    public DialogBuilder setConfirmListener(OnDialogConfirmListener listener) {
        return setOnConfirmListener(listener);
    }

    public DialogBuilder setPositiveListener(View.OnClickListener listener) {
        return setOnConfirmListener(listener);
    }

    public DialogBuilder setPositiveListener(OnDialogConfirmListener listener) {
        return setOnConfirmListener(listener);
    }

    public DialogBuilder setOnPositiveClickListener(OnDialogConfirmListener listener) {
        return setOnConfirmListener(listener);
    }

    public DialogBuilder withConfirmListener(OnDialogConfirmListener listener) {
        return setOnConfirmListener(listener);
    }

    /**
     * Runs when the dialog is cancelled: the back key or a tap outside, where allowed.
     */
    public DialogBuilder withCancelListener(DialogInterface.OnCancelListener listener) {
        // A Dialog keeps one cancel listener, so this replaces any set earlier.
        setOnCancelListener(listener);
        return this;
    }
}
