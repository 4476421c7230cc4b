/*
 * Picks a frame view for the current room's game mode, puts it in its own top-centred overlay
 * window and drives that frame's lifecycle. Only one window exists at a time, held in the static
 * current: attach always releases the old window first and release clears it, so getActivity is
 * non-null exactly while a frame is shown. The red-blue and war-of-vocations layers get listeners
 * wired in create and their own teardown in release. BaseGameFrame subclasses get the full hook
 * sequence from attach and release.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.ui.gameView.assassin.AssassinMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.basewar.BaseWarMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.endless.EndlessMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight.LordsFightMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.redblue.GameInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation.WarVGameInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero.RecklessHeroGameInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo.SanGuoMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.tnt.TntMainFrame;
import com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort.WatchFortGameInfoLayer;

/**
 * The window of a mini-game room's frame, over the game beside the float logo. The room's game
 * mode tells the mini-game: a mini-game room is created with the game's type as its mode, the
 * number its result is reported under and its leaderboard kept under (12 red vs blue, 13 war of
 * vocations, 14 watch fort, 15 reckless hero, 16 base war, 17 assassin, 18 three kingdoms,
 * 20 lords fight, 21 endless, 22 TNT). Other rooms have no frame.
 */
public class GameFrameWindow {

    public static final int RED_BLUE = 12;
    public static final int WAR_OF_VOCATIONS = 13;
    public static final int WATCH_FORT = 14;
    public static final int RECKLESS_HERO = 15;
    public static final int BASE_WAR = 16;
    public static final int ASSASSIN = 17;
    public static final int THREE_KINGDOMS = 18;
    public static final int LORDS_FIGHT = 20;
    public static final int ENDLESS = 21;
    public static final int TNT = 22;

    /**
     * The one live window, or null. Set only by attach after the view has been added, and cleared
     * only by release.
     */
    private static GameFrameWindow current;

    private final WindowManager windowManager;
    private final View frame;
    private final Activity activity;

    private GameFrameWindow(Activity activity, View frame) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        this.frame = frame;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input and focus stay with the activity underneath. The
        // wrap-content size at top-centre keeps the window no larger than the frame itself.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Constructing a GameFrameWindow is what shows the view; no window is ever built for a
        // room whose mode has no frame.
        windowManager.addView(frame, lp);
    }

    /** The frame of the room's mini-game, made and shown; null when the room has none. */
    public static View attach(Activity activity) {
        // Releasing first keeps at most one window at a time. If the new room has no frame, the
        // old window is still gone and current stays null.
        release();
        // A new room: nothing kept from another room's game.
        EventBus.getInstance().reset();
        View frame = create(activity, GameContext.getGameInfo().getGameMode());
        if (frame == null) {
            return null;
        }
        current = new GameFrameWindow(activity, frame);
        // The hooks run in start order and end with collapse, so every frame begins folded with
        // expanded false. dispatchState runs before collapse.
        if (frame instanceof BaseGameFrame) {
            BaseGameFrame f = (BaseGameFrame) frame;
            f.onStart();
            f.onResume();
            f.dispatchState();
            f.collapse();
        }
        return frame;
    }

    /** The overlay's activity while a frame shows (a game's dialogs and windows go over it), or null. */
    public static Activity getActivity() {
        return current == null ? null : current.activity;
    }

    static View create(Activity activity, int mode) {
        // Any mode without a case gives null, and attach then shows nothing.
        switch (mode) {
            case RED_BLUE: {
                GameInfoLayer layer = new GameInfoLayer(activity);
                // The view listener does nothing. The status listener swaps views: state 2 shows
                // the small score, and every other state shows the main view.
                layer.setViewListener(open -> { });
                layer.setGameStatusListener(state -> {
                    if (state == 2) {
                        layer.showSmallScore();
                    } else {
                        layer.showMainView();
                    }
                });
                return layer;
            }
            case WAR_OF_VOCATIONS: {
                WarVGameInfoLayer layer = new WarVGameInfoLayer(activity);
                layer.setViewListener(open -> { });
                // Same wiring as the red-blue case, but here state 3 is the one that shows the
                // small score.
                layer.setGameStatusListener(state -> {
                    if (state == 3) {
                        layer.showSmallScore();
                    } else {
                        layer.showMainView();
                    }
                });
                return layer;
            }
            case WATCH_FORT:
                return new WatchFortGameInfoLayer(activity);
            case RECKLESS_HERO:
                return new RecklessHeroGameInfoLayer(activity);
            case BASE_WAR:
                return new BaseWarMainFrame(activity);
            case ASSASSIN:
                return new AssassinMainFrame(activity);
            case THREE_KINGDOMS:
                return new SanGuoMainFrame(activity);
            case LORDS_FIGHT:
                return new LordsFightMainFrame(activity);
            case ENDLESS:
                return new EndlessMainFrame(activity);
            case TNT:
                return new TntMainFrame(activity);
            default:
                return null;
        }
    }

    /** Takes the frame down, ending its part in the game. */
    public static void release() {
        // Returns early when nothing is attached, so a second call, or a call before any attach,
        // does nothing.
        if (current == null) {
            return;
        }
        View frame = current.frame;
        // Each type check is separate, so a view that matches more than one of these types gets
        // every matching teardown, all before the view leaves the window.
        if (frame instanceof GameInfoLayer) {
            ((GameInfoLayer) frame).release();
        }
        if (frame instanceof WarVGameInfoLayer) {
            ((WarVGameInfoLayer) frame).destroy();
        }
        if (frame instanceof BaseGameFrame) {
            BaseGameFrame f = (BaseGameFrame) frame;
            // Teardown hooks run roughly in reverse of setup: pause and stop, then the two release
            // steps, event unregistering, destroy and close.
            f.onPause();
            f.onStop();
            f.release();
            f.onRelease();
            f.unregisterEvents();
            f.onDestroy();
            f.onClose();
        }
        // The view is removed through the WindowManager it was added with, the one taken from the
        // same activity.
        current.windowManager.removeView(frame);
        current = null;
    }
}
