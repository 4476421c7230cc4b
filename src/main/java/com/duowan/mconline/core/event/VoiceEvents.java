/*
 * Carries the outcome of one voice library download attempt as an immutable event, one boolean per
 * finished attempt.
 */
package com.duowan.mconline.core.event;

/**
 * Events of the voice library's download.
 */
public class VoiceEvents {

    /** The voice library archive finished downloading (true) or failed (false). */
    public static class SoDownloadEvent {
        public final boolean success;

        public SoDownloadEvent(boolean success) {
            this.success = success;
        }
    }
}
