/*
 * Immutable event carrying one charm value, set once in the constructor.
 */
package com.duowan.mconline.core.event.game;

/**
 * The user's own charm value (the answer to CharmApi.requestCharmValue).
 */
public class CharmValueEvent {
    public final int value;

    public CharmValueEvent(int value) {
        this.value = value;
    }
}
