package com.duowan.zaltalix.core.im;

import com.a.a.b_2;
import com.orhanobut.hawk.Hawk;

import io.rong.imlib.model.Message;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UnreadMessageManager {
    private static UnreadMessageManager instance = new UnreadMessageManager();
    private boolean unread = false;
    /**
     * Unread counts per sender, saved under "my_unread_message" after each change.
     */
    private Map<String, Integer> unreadCounts = new TreeMap<>();

    private UnreadMessageManager() {

    }

    public static UnreadMessageManager getInstance() {
        return instance;
    }

    private void persist() {
        Hawk.put("my_unread_message", unreadCounts);
    }

    public void recordIncoming(Message message) {
        unread = true;

        String senderUserId = message.getSenderUserId();
        int count = 0;
        // Senders seen for the first time start at 0, so their first message gives a count of 1.
        if (unreadCounts.containsKey(senderUserId))
            count = unreadCounts.get(senderUserId);
        count++;

        b_2.a("====> send user id: %s  unread message number: %d", senderUserId, count);
        unreadCounts.put(senderUserId, count);

        persist();
    }

    public void clearUnread(String friendId) {
        if (unreadCounts.containsKey(friendId)) {
            b_2.a("====> remove unread from: %s", friendId);
            unreadCounts.remove(friendId);
        } else {
            // Nothing is saved when the friend had no unread entry.
            return;
        }
        persist();
    }

    /**
     * This only changes the overall flag; the per-sender counts stay as they are.
     */
    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Merges the saved counts into the ones in memory, with saved values winning on duplicate
     * keys.
     */
    public void restore() {
        Map<String, Integer> tmp = (Map<String, Integer>) Hawk.get("my_unread_message");
        if (tmp != null) {
            Set<String> keys = tmp.keySet();
            for (String key : keys) {
                unreadCounts.put(key, tmp.get(key));
            }
        }
    }

    public boolean isUnread() {
        return unread;
    }
}
