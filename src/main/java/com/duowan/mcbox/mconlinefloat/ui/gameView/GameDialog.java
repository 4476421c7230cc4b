/*
 * Shows a large number that drops by one each second on the main thread; at zero it stops the
 * ticks, dismisses itself and runs the finish action.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A countdown in a game (before its result, or after a failed match): the seconds go down one by
 * one; at zero it closes and says so.
 */
public class GameDialog extends Dialog {

    public interface Callback {
        void onClose();
    }

    private Subscription ticks;
    private final TextView text;
    private int seconds;
    private Runnable onFinish;

    /**
     * seconds is the first number shown.
     */
    public GameDialog(Context context, int seconds) {
        super(context);
        this.seconds = seconds;
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(48);
        setContentView(text);
        // Not cancelable, so the back key cannot end the countdown before it reaches zero.
        setCancelable(false);
    }

    public void setOnFinishListener(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void setCallback(Callback callback) {
        // Replaces any action set by setOnFinishListener; only the last one set runs.
        this.onFinish = callback::onClose;
    }

    @Override
    public void show() {
        super.show();
        text.setText(String.valueOf(seconds));
        ticks = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> tick());
    }

    private void tick() {
        // Decrements before the check. Example: seconds 3 shows 3 at once, then 2 and 1 on the
        // first two ticks, and the third tick reaches 0 and closes the dialog.
        if (--seconds > 0) {
            text.setText(String.valueOf(seconds));
        } else {
            ticks.unsubscribe();
            dismiss();
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }
}
