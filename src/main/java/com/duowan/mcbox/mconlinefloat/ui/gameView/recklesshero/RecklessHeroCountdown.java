/*
 * Shows the race clock in an overlay window over the game and keeps its text current. show() and
 * start() set the opening text and bring up the window, and hide() takes it down. Each of them
 * first calls follow(), which subscribes or unsubscribes this object for the two timing events.
 * While it is subscribed, each elapsed-time event rewrites the text as minutes and seconds, and
 * each end-countdown event rewrites it with the seconds left.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GameOverCountDownInfo;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GameTimeCountInfo;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;

import org.greenrobot.eventbus.Subscribe;

/**
 * The race's clock over the game: still between races (show), running from the race's start
 * (start), with the last seconds once someone reached the goal.
 */
public class RecklessHeroCountdown {

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView text;
    /**
     * True while this object is registered for both event types; follow() reads it so that it
     * never registers twice or unregisters when it was not registered.
     */
    private boolean running;

    public RecklessHeroCountdown(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.reckless_clock_layer);
        text = (TextView) window.getView().findViewById(R.id.reckless_clock_tv);
    }

    /** The clock at rest. */
    public void show() {
        // The idle clock does not follow timing events, so a tick posted afterwards cannot
        // overwrite the idle text.
        follow(false);
        text.setText(context.getString(R.string.reckless_clock_idle));
        window.show();
    }

    public void start() {
        follow(true);
        // Resets the shown time to 0:00 at once instead of keeping the last race's value until the
        // first tick arrives.
        text.setText(context.getString(R.string.reckless_clock, 0, 0));
        window.show();
    }

    public void hide() {
        follow(false);
        window.hide();
    }

    private void follow(boolean on) {
        // Registers and unregisters only on a real change, so repeated calls to start() or show()
        // are harmless.
        if (on && !running) {
            EventBus.getInstance().register(this, GameTimeCountInfo.class);
            EventBus.getInstance().register(this, GameOverCountDownInfo.class);
        } else if (!on && running) {
            EventBus.getInstance().unregister(this, GameTimeCountInfo.class);
            EventBus.getInstance().unregister(this, GameOverCountDownInfo.class);
        }
        running = on;
    }

    @Subscribe
    public void onEventMainThread(GameTimeCountInfo event) {
        // timePassed is in milliseconds; for example, 125000 gives s = 125, which is shown as 2
        // minutes and 5 seconds.
        long s = event.timePassed / 1000;
        text.setText(context.getString(R.string.reckless_clock, s / 60, s % 60));
    }

    @Subscribe
    public void onEventMainThread(GameOverCountDownInfo event) {
        text.setText(context.getString(R.string.reckless_last_seconds, event.countDown));
    }
}
