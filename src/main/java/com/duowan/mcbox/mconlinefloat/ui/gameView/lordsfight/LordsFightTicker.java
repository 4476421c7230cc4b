/*
 * Shows the lords fight clock in its own overlay window. Registered with LordsFightManager when
 * built, it shows the role-pick seconds and then the fight's minutes and seconds, showing the
 * window on each tick. The GAME_OVER state or stop hides the window, and stop also removes the
 * listener.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;

/**
 * The clock of a lords fight over the game: the time left to pick a role, then the fight's time
 * left; gone when the fight is over.
 */
public class LordsFightTicker implements LordsFightManager.Listener {

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView timeText;

    public LordsFightTicker(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.lf_ticker_layer);
        timeText = (TextView) window.getView().findViewById(R.id.lf_time_tv);
        LordsFightManager.getInstance().start(this);
    }

    public void stop() {
        LordsFightManager.getInstance().stop(this);
        window.hide();
    }

    @Override
    public void onState(String state) {
        if (LordsFightManager.GAME_OVER.equals(state)) {
            window.hide();
        }
    }

    @Override
    public void onSelectTime(int seconds) {
        // The pick time is shown as plain seconds, with no minute split.
        show(context.getString(R.string.lf_select_time, seconds));
    }

    @Override
    public void onTimeLeft(int seconds) {
        // The value is split with integer division; for example, 95 seconds shows as 1 and 35.
        show(context.getString(R.string.lf_time_left, seconds / 60, seconds % 60));
    }

    @Override
    public void onGameEnd(int mode) {
    }

    /**
     * Each tick shows the window again, so the window is visible again after any hide other than
     * the last.
     */
    private void show(String text) {
        timeText.setText(text);
        window.show();
    }
}
