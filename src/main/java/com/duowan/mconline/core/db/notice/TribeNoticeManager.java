/*
 * Keeps tribe notices in one static list guarded by its own lock and shared by every instance.
 * getInstance first calls TribeHelper.listen and then hands out a new object. save adds pushed
 * notices, load refills the list from TribeApi while keeping read flags, getNotices returns
 * filtered copies, and clearUnread marks everything read.
 */
package com.duowan.mconline.core.db.notice;

import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice;
import com.duowan.mconline.core.tribe.TribeHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The user's tribe notices (kept for the process), newest first, with how many are unread. An
 * instance is a session on the store: get it with getInstance, close it when done.
 */
public class TribeNoticeManager {

    private static final List<TribeNotice> NOTICES = new ArrayList<>();

    private TribeNoticeManager() {
    }

    public static TribeNoticeManager getInstance() {
        TribeHelper.listen();
        return new TribeNoticeManager();
    }

    public static int getUnreadCount() {
        synchronized (NOTICES) {
            int count = 0;
            for (TribeNotice notice : NOTICES) {
                count += notice.isRead() ? 0 : 1;
            }
            return count;
        }
    }

    /** Keeps a notice the server pushed, first, unread; one of the same id is replaced. */
    public void save(TribeNotice notice) {
        synchronized (NOTICES) {
            // Walks backwards so removals don't shift the indexes still to be checked; every entry
            // of that id goes, not just the first.
            for (int i = NOTICES.size() - 1; i >= 0; i--) {
                if (NOTICES.get(i).getId().equals(notice.getId())) {
                    NOTICES.remove(i);
                }
            }
            // Index 0 keeps the list newest first.
            NOTICES.add(0, notice);
        }
    }

    /** The notices of one tribe, or all of them for groupId 0 (a copy). */
    public List<TribeNotice> getNotices(long groupId) {
        synchronized (NOTICES) {
            List<TribeNotice> list = new ArrayList<>();
            for (TribeNotice notice : NOTICES) {
                // Example: with notices of groups 7, 8 and 7, groupId 7 gives the two of group 7
                // in list order, and 0 gives all three.
                if (groupId == 0 || notice.getGroupId() == groupId) {
                    list.add(notice);
                }
            }
            return list;
        }
    }

    /** Loads the user's notices from the server (the read ones stay read); emits those of groupId. */
    public Observable<List<TribeNotice>> load(long groupId) {
        // The mapping runs when the Observable is subscribed, on the thread that delivers the
        // response.
        return TribeApi.getTribeNotices().map(rsp -> {
            synchronized (NOTICES) {
                // Read ids are gathered before clearing, so a notice the server sends again keeps
                // its read state. Notices missing from the response are dropped.
                List<String> read = new ArrayList<>();
                for (TribeNotice notice : NOTICES) {
                    if (notice.isRead()) {
                        read.add(notice.getId());
                    }
                }
                NOTICES.clear();
                for (TribeNotice notice : rsp.data) {
                    notice.setRead(read.contains(notice.getId()));
                    NOTICES.add(notice);
                }
            }
            // getNotices takes the lock again by itself, after the refill above is complete.
            return getNotices(groupId);
        });
    }

    public TribeNoticeManager clearUnread() {
        synchronized (NOTICES) {
            for (TribeNotice notice : NOTICES) {
                // Every notice becomes read, so getUnreadCount is 0 until new unread notices
                // arrive.
                notice.setRead(true);
            }
        }
        return this;
    }

    public void close() {
    }
}
