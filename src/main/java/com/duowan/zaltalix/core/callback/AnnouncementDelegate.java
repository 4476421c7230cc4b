/*
 * Adapts an announcement listener so each incoming announcement is routed through
 * ConnectManager.dispatchAnnouncement with a captured subscriber, rather than going straight to
 * the wrapped listener.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;

final class AnnouncementDelegate implements NetLogicApi.AnnouncementListener {

    private final ConnectManager.ConnectSubscriber handler;
    private final NetLogicApi.AnnouncementListener listener;

    private AnnouncementDelegate(ConnectManager.ConnectSubscriber handler, NetLogicApi.AnnouncementListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static NetLogicApi.AnnouncementListener create(ConnectManager.ConnectSubscriber handler, NetLogicApi.AnnouncementListener listener) {
        return new AnnouncementDelegate(handler, listener);
    }

    @Override
    public void onAnnouncement(AnnouncementInfo arg) {
        // The subscriber and listener captured at creation are passed on unchanged with each
        // announcement.
        ConnectManager.dispatchAnnouncement(this.handler, this.listener, arg);
    }

}
