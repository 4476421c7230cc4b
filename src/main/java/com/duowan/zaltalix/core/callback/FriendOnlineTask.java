/*
 * Binds a friend status listener and one int so running the task calls
 * ConnectManager$10.notifyFriendOnline with them.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendOnlineTask implements Runnable {
    private final NetLogicApi.FriendStatusListener target;
    private final int value;

    private FriendOnlineTask(final NetLogicApi.FriendStatusListener target, final int value) {
        this.target = target;
        this.value = value;
    }

    /**
     * Factory only; values are stored unchecked, so a null listener reaches the notify call
     * unchanged.
     */
    public static Runnable create(final NetLogicApi.FriendStatusListener target, final int value) {
        return new FriendOnlineTask(target, value);
    }

    @Override
    public void run() {
        ConnectManager$10.notifyFriendOnline(target, value);
    }
}
