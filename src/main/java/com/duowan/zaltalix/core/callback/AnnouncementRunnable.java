/*
 * Packages one announcement and its listener as a Runnable, so the
 * ConnectManager.notifyAnnouncement call can be scheduled and made later on whatever thread runs
 * it.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;

final class AnnouncementRunnable implements Runnable {

    private final NetLogicApi.AnnouncementListener listener;
    private final AnnouncementInfo info;

    private AnnouncementRunnable(NetLogicApi.AnnouncementListener listener, AnnouncementInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public static Runnable create(NetLogicApi.AnnouncementListener listener, AnnouncementInfo info) {
        return new AnnouncementRunnable(listener, info);
    }

    @Override
    public void run() {
        // Uses the references fixed at creation, so running it twice delivers the same
        // announcement twice.
        ConnectManager.notifyAnnouncement(this.listener, this.info);
    }

}
