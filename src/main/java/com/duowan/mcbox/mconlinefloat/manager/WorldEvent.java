/*
 * Wraps an action as a named handler for the core dispatcher and moves each report's values to the
 * main thread before the action runs.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.os.Handler;
import android.os.Looper;

import com.duowan.zaltalix.dispatch.Handler2;

import rx.functions.Action1;

/**
 * A mini-game's handler of something the game core reports from the world (a player killed or
 * hit, a monster killed), by its name; the report's values go to the action on the main thread.
 * Registered with the CoreDispatcher, it goes quietly when unregistered.
 */
public class WorldEvent extends Handler2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Action1<String[]> action;

    public WorldEvent(String name, int argCount, Action1<String[]> action) {
        // The name is also what CoreDispatcher.unregister takes to remove this handler.
        super(name, argCount);
        this.action = action;
    }

    @Override
    public void handle(String... args) {
        // The action gets the same args array later, on the main looper, so it never runs before
        // handle returns.
        MAIN.post(() -> action.call(args));
    }

    @Override
    public void onRemoved() {
    }
}
