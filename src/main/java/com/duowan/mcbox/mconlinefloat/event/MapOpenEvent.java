/*
 * Carries whether the in-game map was just opened or closed.
 */
package com.duowan.mcbox.mconlinefloat.event;

/**
 * The player switched the in-game map on or off.
 */
public class MapOpenEvent {
    public final boolean open;

    public MapOpenEvent(boolean open) {
        this.open = open;
    }
}
