/*
 * A waiting dialog with a start button shown only on the host and a back button for everyone. Both
 * actions are supplied as Runnables through the two setters.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

/**
 * The wait for a round: the host starts it (start button, his alone); anyone may go back to the
 * room's frame meanwhile (ready).
 */
class WaitingDialog extends Dialog {

    private Runnable onReady;
    private Runnable onStartGame;

    WaitingDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sanguo_waiting_dialog, null);
        View start = view.findViewById(R.id.start_btn);
        // Visibility is decided once, at construction, and is not updated afterwards.
        start.setVisibility(GameContext.isHost() ? View.VISIBLE : View.GONE);
        start.setOnClickListener(v -> {
            if (onStartGame != null) {
                onStartGame.run();
            }
        });
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            // The dialog is dismissed before onReady runs. Dismissing with the back key, which a
            // default cancellable dialog allows, does not run onReady; only this button does.
            dismiss();
            if (onReady != null) {
                onReady.run();
            }
        });
        setContentView(view);
    }

    void setOnReadyListener(Runnable onReady) {
        this.onReady = onReady;
    }

    void setOnStartGameListener(Runnable onStartGame) {
        this.onStartGame = onStartGame;
    }
}
