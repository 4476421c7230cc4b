/*
 * A single push handler, added once by listen, feeds onNotice, which stores each notice before
 * acting on its type and posting the events. load and reload fetch the user's tribe list and
 * replace the stored tribes wholesale. load also makes sure the push handler is in place, as
 * TribeMemberSync does, so notices arriving after either call are handled.
 */
package com.duowan.mconline.core.tribe;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNoticePush;
import com.duowan.mconline.core.db.notice.TribeNoticeManager;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.event.NoticeEvents;
import com.duowan.mconline.core.im.helper.ImConversationHelper;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.Gson;

import rx.Observable;

/**
 * Keeps the user's tribes in the local store (TribeDatabase) as the server has them, and takes
 * the server's tribe notices (the onTribeNotice push): each is kept (TribeNoticeManager) and
 * posted; one that says the user is out of a tribe (removed, type 4, or the tribe disbanded, type
 * 5) drops the tribe and its chat and posts BeOutGroup; one that says the user joined (type 3,
 * status 1) reloads the tribes.
 */
public class TribeHelper {

    public static final int NOTICE_APPLY = 1;
    public static final int NOTICE_INVITE = 2;
    public static final int NOTICE_APPLY_RESULT = 3;
    public static final int NOTICE_REMOVED = 4;
    public static final int NOTICE_DISBANDED = 5;

    /**
     * Guarded by the synchronized listen, so concurrent first calls still add just one handler.
     */
    private static boolean listening;

    /** Starts taking the tribe notices the server pushes (once). */
    public static synchronized void listen() {
        if (listening) {
            return;
        }
        listening = true;
        PomeloClientManager.getInstance().addPushHandler(new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String event, String message) {
                if ("onTribeNotice".equals(event)) {
                    // Pushes for any other event are ignored; the tribe notice itself is the data
                    // field of the decoded push.
                    onNotice(new Gson().fromJson(message, TribeNoticePush.class).data);
                }
            }
        });
    }

    static void onNotice(TribeNotice notice) {
        // Saved before the tribe store and chat are changed, so the notice is kept even for a
        // tribe that is then deleted.
        TribeNoticeManager.getInstance().save(notice);
        if (notice.getType() == NOTICE_REMOVED || notice.getType() == NOTICE_DISBANDED) {
            TribeDatabase.getInstance().deleteTribe(notice.getGroupId());
            ImConversationHelper.clearConversation(String.valueOf(notice.getGroupId()));
            EventBusHelper.post(new BeOutGroup(notice.getGroupId()));
        } else if (notice.getType() == NOTICE_APPLY_RESULT && notice.getStatus() == 1) {
            reload();
        }
        // Both events are posted for every notice, whichever branch ran above.
        EventBusHelper.post(new NoticeEvents.TribeNotice(notice));
        EventBusHelper.post(new NoticeEvents.FriendNotice(0));
    }

    /** Loads the user's tribes from the server into the local store; emits them once stored. */
    public static Observable<java.util.List<com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo>> load() {
        listen();
        // Cold until subscribed: the store is replaced inside map, before subscribers get the
        // list, so it already holds the tribes when they see them.
        return TribeApi.getMyTribes().map(rsp -> {
            TribeDatabase.getInstance().replaceAll(rsp.data);
            return rsp.data;
        });
    }

    /** load(), with the outcome only logged. */
    public static void reload() {
        load().subscribe(tribes -> {
        }, Throwable::printStackTrace);
    }

    /** A tribe was created: the user's tribes are loaded again, so it is among them. */
    public static void notifyTribeCreated() {
        reload();
    }
}
