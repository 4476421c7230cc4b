/*
 * Captures a friend-list callback and FriendListInfo as a Runnable, postponing
 * FriendListDispatcher.deliver until something runs it.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;

final class FriendListRunnable implements Runnable {

    private final NetLogicApi.FriendListCallback listener;
    private final FriendListInfo info;

    private FriendListRunnable(NetLogicApi.FriendListCallback listener, FriendListInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public static Runnable create(NetLogicApi.FriendListCallback listener, FriendListInfo info) {
        return new FriendListRunnable(listener, info);
    }

    @Override
    public void run() {
        // Shares its argument types with FriendListRefreshRunnable; which dispatcher handles the
        // list depends only on which of the two classes is created.
        FriendListDispatcher.deliver(this.listener, this.info);
    }

}
