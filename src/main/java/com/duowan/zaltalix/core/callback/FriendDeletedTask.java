/*
 * Binds a friend status listener and one int so ConnectManager$10.notifyFriendDeleted can be
 * called later by running this task.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendDeletedTask implements Runnable {
    private final NetLogicApi.FriendStatusListener target;
    private final int value;

    private FriendDeletedTask(final NetLogicApi.FriendStatusListener target, final int value) {
        this.target = target;
        this.value = value;
    }

    /**
     * Factory only; the listener is stored as given, including null.
     */
    public static Runnable create(final NetLogicApi.FriendStatusListener target, final int value) {
        return new FriendDeletedTask(target, value);
    }

    @Override
    public void run() {
        ConnectManager$10.notifyFriendDeleted(target, value);
    }
}
