/*
 * Shows row 0, which holds the match countdown and the player's gold, plus a close-store button.
 * start makes the button visible and subscribes to the countdown. Each tick and each gold update
 * redraws the one text from the last stored values of both. stop drops the countdown without
 * hiding the window.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;
import android.view.View;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.BaseWarGamingMgr;

/**
 * The match's time left and the player's gold, with the button that closes the store; the
 * listener runs on that button, and when the time is out.
 */
public class GameTimer extends BaseWarView {

    /**
     * This listener is shared by the button tap and the countdown reaching zero.
     */
    private View.OnClickListener listener;
    /**
     * The last countdown value seen, kept so that a gold update can redraw without waiting for the
     * next tick.
     */
    private long left;
    /**
     * The last gold value given, kept so that the countdown can redraw with it.
     */
    private int gold;

    public GameTimer(Context context) {
        super(context, 0);
        button.setText(R.string.base_war_close_shop);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The button is shown only once counting begins; until then it stays hidden as set in the base
     * constructor.
     */
    public void start() {
        button.setVisibility(View.VISIBLE);
        // The first value the countdown emits is skipped, so the text is first set from the second
        // value onward.
        subscriptions.add(BaseWarGamingMgr.getInstance().observeCountDown().skip(1).subscribe(seconds -> {
            left = seconds;
            show();
            // At zero, the tap listener runs with the button as the view, as if the player had
            // closed the store.
            if (seconds == 0 && listener != null) {
                listener.onClick(button);
            }
        }));
        showWindow();
    }

    public void updateStoreValue(int gold) {
        this.gold = gold;
        show();
    }

    private void show() {
        // Minutes and seconds come from integer division. For example, left = 125 gives 125 / 60 =
        // 2 and 125 % 60 = 5.
        text.setText(context.getString(R.string.base_war_timer, left / 60, left % 60, gold));
    }

    public void stop() {
        subscriptions.clear();
    }
}
