/*
 * Inflates the avatar layout and wires three buttons: cancel only dismisses, while each setter
 * installs a handler that dismisses first and then forwards the tapped view to the screen's
 * listener.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.duowan.mcbox.mconline.R;

/**
 * Asks where a new avatar comes from: a photo taken now or one from the gallery. Either choice
 * closes the dialog and runs the screen's listener for it.
 */
public class AvatarPickDialog extends Dialog {

    public AvatarPickDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_avatar_pick);
        // Cancel involves no listener, so closing this way tells the screen nothing.
        findViewById(R.id.avatar_pick_cancel_btn).setOnClickListener(v -> dismiss());
    }

    public void setOnTakePhotoListener(View.OnClickListener listener) {
        // The dialog is already dismissed when the listener runs, so the listener sees it closed;
        // calling the setter again replaces the handler, since a view keeps one click listener.
        findViewById(R.id.take_photo_btn).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void setOnPickPhotoListener(View.OnClickListener listener) {
        findViewById(R.id.pick_photo_btn).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }
}
