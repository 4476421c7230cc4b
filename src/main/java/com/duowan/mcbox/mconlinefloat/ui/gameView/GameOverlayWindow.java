/*
 * Inflates a layout once and adds or removes it from the window manager as a bottom-centred,
 * wrap-content window; the shown flag makes show and hide idempotent, so repeated calls never add
 * the view twice or remove it when it is absent.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A mini-game's view over the game while it runs (its time, its score, its skill buttons), in a
 * window of its own at the bottom of the screen; shown and taken away as the game goes.
 */
public class GameOverlayWindow {

    private final WindowManager windowManager;
    private final View view;
    private boolean shown;
    private int y;

    public GameOverlayWindow(Context context, int layout) {
        windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(layout, null);
    }

    /** Raises the window that far (px) above the bottom, to stand over another game view. */
    public GameOverlayWindow atY(int y) {
        // Read only when the window is next shown; changing it while the window is shown has no
        // effect until hide and show.
        this.y = y;
        return this;
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (!shown) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.format = PixelFormat.RGBA_8888;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Not focusable, so keys and the keyboard stay with the game underneath.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // With bottom gravity, y is the offset upward from the bottom edge.
            lp.y = y;
            windowManager.addView(view, lp);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }
}
