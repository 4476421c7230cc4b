/*
 * Keeps static lists of every base war window and dialog put on screen, so that any instance's
 * reset clears them all. The views add themselves through the package-level add methods when shown
 * or built. reset hides each window, dismisses each dialog and then empties both lists.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.app.Dialog;
import android.content.Context;

import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows and dialogs that a base war match puts over the game; reset() takes them all down
 * (a match found, begun or over starts from a clean screen).
 */
public class FrameManager {

    /**
     * These lists are static, so they are shared by all FrameManager instances and outlive any one
     * of them.
     */
    private static final List<GameOverlayWindow> windows = new ArrayList<>();
    private static final List<Dialog> dialogs = new ArrayList<>();

    private final Context context;

    public FrameManager(Context context) {
        this.context = context;
    }

    static void add(GameOverlayWindow window) {
        windows.add(window);
    }

    static void add(Dialog dialog) {
        dialogs.add(dialog);
    }

    public void reset() {
        // The loop runs over a copy, so a hide or dismiss that calls back into add cannot change
        // the list being walked.
        for (GameOverlayWindow w : new ArrayList<>(windows)) {
            w.hide();
        }
        windows.clear();
        for (Dialog d : new ArrayList<>(dialogs)) {
            d.dismiss();
        }
        dialogs.clear();
    }
}
