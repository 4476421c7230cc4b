/*
 * Shows the local player which team he is on, as a padded, coloured text, then dismisses itself
 * after SHOW_MS and runs the finish listener. Callers set the side and the listener, then call
 * show().
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;

/**
 * Shows the player his team (1 red, 2 blue) for a moment before the match begins; then it goes
 * and the finish listener runs.
 */
class WinnerDialog extends Dialog {

    static final long SHOW_MS = 3000;

    private final TextView text;
    private Runnable finishListener;

    WinnerDialog(Context context) {
        super(context);
        text = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        setContentView(text);
    }

    /**
     * 1 picks red's text and background, 2 picks blue's, and any other value picks the no-team
     * text on a grey background.
     */
    void setSide(int side) {
        text.setText(side == GameState.RED ? R.string.redblue_you_red : side == GameState.BLUE
                ? R.string.redblue_you_blue : R.string.redblue_no_team);
        text.setBackgroundColor(side == GameState.RED ? 0xFFC62828 : side == GameState.BLUE ? 0xFF1565C0 : 0xFF424242);
        text.setTextColor(0xFFFFFFFF);
    }

    void setOnFinishListener(Runnable listener) {
        this.finishListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Every call to show() starts its own 3-second timer, and the timer's action runs on the
        // main thread.
        rx.Observable.timer(SHOW_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // The dialog may already have been dismissed by then; the finish listener
                    // still runs in that case.
                    if (isShowing()) {
                        dismiss();
                    }
                    if (finishListener != null) {
                        finishListener.run();
                    }
                });
    }
}
