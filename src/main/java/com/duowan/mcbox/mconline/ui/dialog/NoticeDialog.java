/*
 * Supplies WobDialog with the notice's title and message as strings and the three button labels as
 * resource ids; the caller chooses the theme.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.content.Context;

import com.duowan.mcbox.mconline.R;

/**
 * How to start a Netcraft match: join a match that is forming (positive), start a new one
 * (negative), or not now (neutral).
 */
public class NoticeDialog extends WobDialog {
    public NoticeDialog(Context context, int theme) {
        super(context, theme, context.getString(R.string.wob_notice_title), context.getString(R.string.wob_notice_message),
                R.string.wob_btn_quick_start, R.string.wob_btn_new_game, R.string.wob_btn_later);
    }
}
