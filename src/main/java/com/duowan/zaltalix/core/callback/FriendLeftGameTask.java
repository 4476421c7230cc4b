/*
 * Binds an in-game friend listener to one int so ConnectManager$11.notifyFriendLeftGame can be
 * called with them when the task is run.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendLeftGameTask implements Runnable {
    private final NetLogicApi.FriendInGameListener target;
    private final int value;

    private FriendLeftGameTask(final NetLogicApi.FriendInGameListener target, final int value) {
        this.target = target;
        this.value = value;
    }

    /**
     * Factory only; arguments are stored unchecked.
     */
    public static Runnable create(final NetLogicApi.FriendInGameListener target, final int value) {
        return new FriendLeftGameTask(target, value);
    }

    @Override
    public void run() {
        ConnectManager$11.notifyFriendLeftGame(target, value);
    }
}
