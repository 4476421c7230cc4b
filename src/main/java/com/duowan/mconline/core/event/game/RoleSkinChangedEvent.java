/*
 * Immutable event that passes the skin picture's URL on as plain, unchecked text.
 */
package com.duowan.mconline.core.event.game;

/**
 * The room host's role skin changed; data is the skin's picture URL.
 */
public class RoleSkinChangedEvent {
    public final String data;

    public RoleSkinChangedEvent(String data) {
        this.data = data;
    }
}
