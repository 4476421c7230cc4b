/*
 * Adds a fixed glow image as its own overlay window at the bottom left and removes it again; the
 * shown flag guards against adding or removing the view twice.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.duowan.mcbox.mconlinefloat.R;

/**
 * A hero's glow over the game while the hero plays, in a window of its own that lets touches
 * through. type tells the mini-game it belongs to (2 watch fort).
 */
public class HeroEffect {

    private final WindowManager windowManager;
    private final ImageView view;
    private boolean shown;

    public HeroEffect(Context context, int type) {
        this.windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        this.view = new ImageView(context);
        view.setImageResource(R.drawable.wf_hero_effect);
        // type is stored only as the view's tag.
        view.setTag(type);
    }

    public void show() {
        // A second show while the glow is already shown returns early, avoiding a second addView
        // of the same view.
        if (shown) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Neither focusable nor touchable, so taps and keys pass to the game under the glow.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.addView(view, lp);
        shown = true;
    }

    public void dismiss() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }
}
