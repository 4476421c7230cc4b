/*
 * Holds the single dispatcher instance of the main process; its event handling comes from
 * Dispatcher.
 */
package com.duowan.mconline.core;

import com.duowan.zaltalix.dispatch.Dispatcher;

/**
 * The main process's receiver of the game events that the overlay forwards (FloatServiceApi,
 * "onEvent" followed by the event). A game session registers its event handler here while it
 * runs, as it does on the game core's CoreDispatcher.
 */
public class MainEventDispatcher extends Dispatcher {

    private static final MainEventDispatcher INSTANCE = new MainEventDispatcher();

    /**
     * Private so that getInstance returns the only instance, the one that handlers register on and
     * that events reach.
     */
    private MainEventDispatcher() {
    }

    public static MainEventDispatcher getInstance() {
        return INSTANCE;
    }
}
