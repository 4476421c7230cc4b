/*
 * Binds a friend status listener to two ints so ConnectManager$10.notifyFriendStatusChanged runs
 * with them, in the same order, when the task is run.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendStatusChangedTask implements Runnable {
    private final NetLogicApi.FriendStatusListener target;
    private final int first;
    private final int second;

    private FriendStatusChangedTask(final NetLogicApi.FriendStatusListener target, final int first, final int second) {
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Private constructor behind this factory; swapping first and second here would change what
     * the notify call receives.
     */
    public static Runnable create(final NetLogicApi.FriendStatusListener target, final int first, final int second) {
        return new FriendStatusChangedTask(target, first, second);
    }

    @Override
    public void run() {
        ConnectManager$10.notifyFriendStatusChanged(target, first, second);
    }
}
