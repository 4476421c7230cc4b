/*
 * Shows the end of a match: it picks the won-by-red, won-by-blue or draw text from
 * GameState.getWinner() and fills in both scores. Its two buttons only run the runnables given by
 * the caller.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;

/**
 * The end of a match: which team won, with the final kills; share it (a picture of the game with
 * this) or close it.
 */
class ShareDialog extends Dialog {

    ShareDialog(Context context, Runnable share, Runnable close) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.redblue_share_dialog, null);
        // The winner and the scores are read once, when the dialog is built; a winner of 0 picks
        // the draw text.
        int winner = GameState.getWinner();
        ((TextView) view.findViewById(R.id.redblue_winner_tv)).setText(context.getString(
                winner == GameState.RED ? R.string.redblue_red_won : winner == GameState.BLUE ? R.string.redblue_blue_won
                        : R.string.redblue_draw, GameState.redScore, GameState.blueScore));
        view.findViewById(R.id.redblue_share_btn).setOnClickListener(v -> share.run());
        // Neither button dismisses the dialog; closing it is left to the runnable given by the
        // caller.
        view.findViewById(R.id.redblue_close_btn).setOnClickListener(v -> close.run());
        setContentView(view);
    }
}
