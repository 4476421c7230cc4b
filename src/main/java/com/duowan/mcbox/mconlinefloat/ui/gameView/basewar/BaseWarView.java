/*
 * A base class for the four rows a base war match draws over the game. Each subclass passes its
 * row index; the constructor builds a window from the shared layout and looks up its text view and
 * button. A subclass fills the text and then calls showWindow. Subscriptions a subclass adds are
 * dropped by release, which also hides the window.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;

import rx.subscriptions.CompositeSubscription;

/**
 * One line of a base war match over the game (its resources, its progress, its time, a reward),
 * in a window of its own at a height of its own; its button is hidden unless the line has one.
 */
abstract class BaseWarView {

    protected final Context context;
    protected final GameOverlayWindow window;
    protected final TextView text;
    protected final Button button;
    /**
     * Subclasses add their stream subscriptions here, so one clear call in release or stop ends
     * them all.
     */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    BaseWarView(Context context, int row) {
        this.context = context;
        // Rows are stacked 48 apart: row 0 sits at 0, row 1 at 48, row 2 at 96 and row 3 at 144.
        window = new GameOverlayWindow(context, R.layout.base_war_game_layer).atY(row * 48);
        text = (TextView) window.getView().findViewById(R.id.base_war_status_tv);
        button = (Button) window.getView().findViewById(R.id.base_war_action_btn);
        // The button starts hidden; only a subclass that has an action makes it visible again.
        button.setVisibility(View.GONE);
    }

    /**
     * Registers the window with FrameManager after showing it, so that FrameManager.reset can take
     * this row down along with the rest.
     */
    void showWindow() {
        window.show();
        FrameManager.add(window);
    }

    public void release() {
        subscriptions.clear();
        window.hide();
    }
}
