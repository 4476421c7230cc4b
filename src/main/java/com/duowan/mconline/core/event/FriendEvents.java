package com.duowan.mconline.core.event;

/**
 * Events posted on the EventBus when the user's friends change.
 */
public class FriendEvents {

    /**
     * FriendManager has loaded the friend list from the server.
     */
    public static class ListLoaded {
    }

    /**
     * FriendManager's list changed locally (a friend was removed).
     */
    public static class ListChanged {
    }

    /**
     * A friend server was created or changed, so lists of friend servers must be read again.
     */
    public static class FriendServerChanged extends DomainEvents.FriendServerRefreshEvent {
    }
}
