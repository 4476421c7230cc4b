package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;

import java.util.Collections;

/**
 * A mini-game's word to the player by its type (TYPE_MATCH_FAILED: the match did not come
 * about), with a button that closes it and then runs the callback.
 */
public class GameDialog {

    public static final int TYPE_MATCH_FAILED = 3;

    public interface Callback {
        void onClose();
    }

    private final ChoiceDialog dialog;
    private Callback callback;

    public GameDialog(Context context, int type) {
        String title = context.getString(type == TYPE_MATCH_FAILED ? R.string.game_dialog_match_failed : R.string.game_dialog_notice);
        dialog = new ChoiceDialog(context, title, Collections.emptyList());
        dialog.setCancelable(false);
        dialog.onClose(() -> {
            if (callback != null) {
                callback.onClose();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }
}
