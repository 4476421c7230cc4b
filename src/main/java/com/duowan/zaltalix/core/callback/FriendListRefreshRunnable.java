/*
 * Defers delivery of a refreshed friend list: the callback and FriendListInfo are captured now and
 * handed to FriendListRefreshDispatcher.deliver only when run() is called.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;

final class FriendListRefreshRunnable implements Runnable {

    private final NetLogicApi.FriendListCallback listener;
    private final FriendListInfo info;

    private FriendListRefreshRunnable(NetLogicApi.FriendListCallback listener, FriendListInfo info) {
        this.listener = listener;
        this.info = info;
    }

    public static Runnable create(NetLogicApi.FriendListCallback listener, FriendListInfo info) {
        return new FriendListRefreshRunnable(listener, info);
    }

    @Override
    public void run() {
        // Routes to the refresh dispatcher, unlike FriendListRunnable, which sends the same
        // argument types to FriendListDispatcher.
        FriendListRefreshDispatcher.deliver(this.listener, this.info);
    }

}
