/*
 * Two immutable event types. The nested TribeNotice shares its name with the server bean, so the
 * bean is written with its full package name.
 */
package com.duowan.mconline.core.event;

/**
 * Notices that arrived, posted on the event bus: a tribe notice, and a count change of the friend
 * and tribe notices.
 */
public class NoticeEvents {

    /** A tribe notice the server pushed to the user. */
    public static class TribeNotice {
        public final com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice notice;

        public TribeNotice(com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice notice) {
            this.notice = notice;
        }
    }

    /** type 1: a new friend notice; type 0: a new tribe notice. */
    public static class FriendNotice {
        public final int type;

        public FriendNotice(int type) {
            this.type = type;
        }
    }
}
