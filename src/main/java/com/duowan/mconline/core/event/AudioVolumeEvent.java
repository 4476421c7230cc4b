/*
 * Immutable event that pairs a player id with that player's voice-activity flag.
 */
package com.duowan.mconline.core.event;

/**
 * A player's voice activity: volume 1 speaking, 0 silent.
 */
public class AudioVolumeEvent {
    public final int userId;
    public final int volume;

    public AudioVolumeEvent(int userId, int volume) {
        this.userId = userId;
        this.volume = volume;
    }
}
