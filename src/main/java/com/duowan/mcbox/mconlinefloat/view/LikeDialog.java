/*
 * Shows the room host's like count and like rank from GameContext.gameInfo, formatted into the
 * like_dialog_text string, with a close button that dismisses the dialog.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

/**
 * What the room's host sees of the likes: how many and the share of hosts with fewer.
 */
public class LikeDialog extends Dialog {

    public LikeDialog(Context context) {
        super(context);
        setContentView(R.layout.like_dialog);
        TextView text = (TextView) findViewById(R.id.like_dialog_text);
        // The values are read once, here. An open dialog does not change when gameInfo's counts
        // change. like is the first format argument and likeRank the second.
        text.setText(context.getString(R.string.like_dialog_text, GameContext.gameInfo.like, GameContext.gameInfo.likeRank));
        findViewById(R.id.like_dialog_close_btn).setOnClickListener((View v) -> dismiss());
    }
}
