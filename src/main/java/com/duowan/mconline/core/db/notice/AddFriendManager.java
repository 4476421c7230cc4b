/*
 * Counts unread friend applications as the pending count from AppliedListCache minus a
 * process-wide seen mark. clearUnread moves the mark up to the current count. Both reading and
 * writing the mark lock on the class.
 */
package com.duowan.mconline.core.db.notice;

import com.duowan.mconline.core.cache.AppliedListCache;

/**
 * The friend notices, that is the friend applications waiting for an answer (AppliedListCache),
 * and how many of them the user has not seen yet.
 */
public class AddFriendManager {

    private static int seen;

    private AddFriendManager() {
    }

    public static AddFriendManager getInstance() {
        // Each call makes a new, stateless object; all the state is static.
        return new AddFriendManager();
    }

    public static synchronized int getUnreadCount() {
        int pending = AppliedListCache.getInstance().getDataSize();
        // Clamping keeps the count from going negative after applications were answered. Example:
        // seen 5 and pending 3 make seen 3 and return 0; two new applications then give 5 - 3 = 2.
        if (seen > pending) {
            seen = pending;
        }
        return pending - seen;
    }

    public static int getFriendNoticeCount() {
        return getUnreadCount();
    }

    /** The applications waiting now count as seen. */
    public AddFriendManager clearUnread() {
        synchronized (AddFriendManager.class) {
            seen = AppliedListCache.getInstance().getDataSize();
        }
        return this;
    }

    public void close() {
    }
}
