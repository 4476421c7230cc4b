/*
 * A dialog with three share targets and a cancel button. The caller sets the picture path with
 * setText before showing it, and every target button closes the dialog before handing the path to
 * ShareHelper.
 */
package com.duowan.mcbox.zaltalix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;

/**
 * Shares a picture (a screenshot the game took) to QQ, a WeChat chat or WeChat Moments; the
 * context is the activity that shows it.
 */
public class ShareDialog extends Dialog {
    private String imagePath;

    public ShareDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_share_image);
        // The context must be an Activity, because ShareHelper is built from it; any other context
        // fails this cast.
        ShareHelper helper = new ShareHelper((Activity) context);
        findViewById(R.id.share_image_qq).setOnClickListener(v -> {
            dismiss();
            helper.shareToQq(imagePath);
        });
        findViewById(R.id.share_image_weixin).setOnClickListener(v -> {
            dismiss();
            // 1 is passed for the chat button and 2 for the Moments button.
            helper.shareToWeixin(imagePath, 1);
        });
        findViewById(R.id.share_image_moments).setOnClickListener(v -> {
            dismiss();
            helper.shareToWeixin(imagePath, 2);
        });
        findViewById(R.id.share_image_cancel).setOnClickListener(v -> dismiss());
    }

    /** The picture to share. */
    public ShareDialog setText(String imagePath) {
        // The path is read only when a button is tapped, so a later call changes which picture is
        // shared, and it stays null until this is called.
        this.imagePath = imagePath;
        return this;
    }
}
