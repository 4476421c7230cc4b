/*
 * Shows kill feed text in a single TextView added straight to the WindowManager at the top right,
 * over the game. showKill and showCombo share one view that is added on first use, so each new
 * text replaces the last. release removes the view, and the next show adds it again. The window
 * flags keep the line from taking focus or touches, so play goes on underneath it.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.KillComboInfoForUI;
import com.duowan.mconline.core.event.CoreEvents;

/** The last kill of the game and the kills in a row, in a line over the game that lets touches through. */
class KillComboDisplay {

    private final Context context;
    private final WindowManager windowManager;
    private TextView view;

    KillComboDisplay(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
    }

    void showKill(CoreEvents.KillEvent event) {
        // A null or empty killer means no player made the kill, so the died text names only the
        // victim; otherwise both names fill the kill text.
        show(event.killer == null || event.killer.isEmpty()
                ? context.getString(R.string.wf_died, event.victim)
                : context.getString(R.string.wf_kill_feed, event.killer, event.victim));
    }

    void showCombo(KillComboInfoForUI event) {
        show(event.message);
    }

    private void show(String text) {
        // The view is added once, on first use; while view is non-null it is already in the
        // window.
        if (view == null) {
            view = new TextView(context);
            view.setId(R.id.wf_kill_feed_tv);
            view.setTextColor(0xffffffff);
            // Opaque white text on a black background with alpha 0x99, about 60% opacity.
            view.setBackgroundColor(0x99000000);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.format = PixelFormat.RGBA_8888;
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManager.addView(view, lp);
        }
        view.setText(text);
    }

    void release() {
        if (view != null) {
            windowManager.removeView(view);
            // Cleared so that a later show adds a new view instead of updating one that was
            // removed.
            view = null;
        }
    }
}
