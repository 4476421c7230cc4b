/*
 * Immutable event holding the room voice link's new state code, set once at construction.
 */
package com.duowan.mconline.core.event;

/**
 * The voice link of the room changed: 1 connected, -1 lost or failed.
 */
public class VoiceStateEvent {
    public final int state;

    public VoiceStateEvent(int state) {
        this.state = state;
    }
}
