/*
 * A stateless singleton that turns voice engine callbacks into event-bus posts. Link changes
 * become VoiceStateEvent and speaking changes become AudioVolumeEvent with the user id; the state
 * numbers pass through unchanged.
 */
package com.duowan.mconline.core.util;

import com.duowan.mconline.core.event.AudioVolumeEvent;
import com.duowan.mconline.core.event.VoiceStateEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;

/**
 * Tells the voice panels what the voice engine reports: the link state and who is speaking.
 */
public class VoiceStateNotifier {

    private static final VoiceStateNotifier INSTANCE = new VoiceStateNotifier();

    public static VoiceStateNotifier getInstance() {
        return INSTANCE;
    }

    /** 1 connected, -1 lost or failed. */
    public void notifyLinkState(int state) {
        EventBusHelper.post(new VoiceStateEvent(state));
    }

    /** state 1 speaking, 0 silent. */
    public void notifySpeaking(int userId, int state) {
        EventBusHelper.post(new AudioVolumeEvent(userId, state));
    }
}
