/*
 * Base of the mini-game frames: a FrameLayout whose click flips it between folded and open, each
 * flip running a fixed chain of empty hooks that subclasses override. Its only state is the
 * expanded flag, which starts false. collapse and expand set the flag before calling their hooks,
 * so a hook that reads isExpanded already sees the new state. GameFrameWindow drives the lifecycle
 * hooks in order and calls collapse right after creating a frame, so every frame starts folded.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.List;

/**
 * The frame a mini-game shows over the game, in its own window (GameFrameWindow): a title bar,
 * tapped to open the room's players (expand, "pressed") or to fold them away again (collapse,
 * "normal"). The frames of the games override the steps of its life that they need; the window
 * calls each step under all the names the frames use for it.
 */
public class BaseGameFrame extends FrameLayout {

    protected Context context;
    /**
     * False until the first expand. Only collapse and expand change it, so toggle always lands on
     * the opposite of the current state.
     */
    private boolean expanded;

    public BaseGameFrame(Context context) {
        super(context);
        init(context);
    }

    public BaseGameFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseGameFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseGameFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Wired in init so that every constructor gets the toggle on click; the context is kept
        // for subclasses to use.
        setOnClickListener(v -> toggle());
    }

    /** Opens the players when folded, folds them when open. */
    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The folded ("normal") state. */
    public void collapse() {
        // The flag is cleared first, then onShow, onShowNormal and onNormalState run in that
        // order.
        expanded = false;
        onShow();
        onShowNormal();
        onNormalState();
    }

    /** The open ("pressed") state. */
    public void expand() {
        // Mirror of collapse: the flag turns true, then onHide, onShowPressed and onStartState run
        // in that order.
        expanded = true;
        onHide();
        onShowPressed();
        onStartState();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onShowNormal() {
    }

    public void onShowPressed() {
    }

    public void onNormalState() {
    }

    public void onStartState() {
    }

    /** Shows what the game's current state calls for (a frame made in the middle of a game). */
    public void dispatchState() {
    }

    public void onPlayersChanged(List<GamePlayerInfo> players) {
    }

    /** The game went back to its start (a new round). */
    public void reset() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void release() {
    }

    public void onRelease() {
    }

    public void unregisterEvents() {
    }

    public void onDestroy() {
    }

    public void onClose() {
    }
}
