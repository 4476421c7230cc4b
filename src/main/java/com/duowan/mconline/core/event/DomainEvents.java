/*
 * Defines refresh, update and status events. FriendServerChangedEvent extends
 * DomainServerUpdateEvent and FriendEvents.FriendServerChanged extends FriendServerRefreshEvent,
 * so each subtype is also an instance of its base event.
 */
package com.duowan.mconline.core.event;

import com.duowan.mcbox.serverapi.netgen.push.DomainStatusInfo;

/**
 * Events about friend servers. A list of them reloads on FriendServerRefreshEvent (a server was
 * made or joined, see FriendEvents.FriendServerChanged) and on DomainServerUpdateEvent (a server
 * was renamed or deleted, FriendServerChangedEvent); DomainStatusEvent carries the pushed state of
 * one server.
 */
public class DomainEvents {

    public static class FriendServerRefreshEvent {
    }

    public static class DomainServerUpdateEvent {
    }

    /** A server was renamed (serverName set) or deleted (serverName null). */
    public static class FriendServerChangedEvent extends DomainServerUpdateEvent {
        /**
         * Not final, so it can be filled in after the no-argument constructor. Null means the
         * server was deleted.
         */
        public String serverName;

        public FriendServerChangedEvent() {
        }

        public FriendServerChangedEvent(String serverName) {
            this.serverName = serverName;
        }
    }

    public static class DomainStatusEvent {
        /**
         * The pushed server state, passed through unchanged.
         */
        public final DomainStatusInfo statusInfo;

        public DomainStatusEvent(DomainStatusInfo statusInfo) {
            this.statusInfo = statusInfo;
        }
    }
}
