/*
 * Passes the notice on as raw JSON text; each receiver parses it itself, and nothing is checked
 * here.
 */
package com.duowan.mconline.core.event.common;

/**
 * A gift notice that the server broadcast itself (JSON of SendGiftNoticeMsg).
 */
public class SuperGiftEvent {
    public final String noticeJson;

    public SuperGiftEvent(String noticeJson) {
        this.noticeJson = noticeJson;
    }
}
