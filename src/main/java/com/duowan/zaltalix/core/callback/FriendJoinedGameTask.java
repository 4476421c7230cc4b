/*
 * Binds an in-game friend listener to two ints and, when run, hands them in the same order to
 * ConnectManager$11.notifyFriendJoinedGame.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendJoinedGameTask implements Runnable {
    private final NetLogicApi.FriendInGameListener target;
    private final int first;
    private final int second;

    private FriendJoinedGameTask(final NetLogicApi.FriendInGameListener target, final int first, final int second) {
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Sole way to build an instance; nothing is validated and the result is usable only as a
     * Runnable.
     */
    public static Runnable create(final NetLogicApi.FriendInGameListener target, final int first, final int second) {
        return new FriendJoinedGameTask(target, first, second);
    }

    @Override
    public void run() {
        ConnectManager$11.notifyFriendJoinedGame(target, first, second);
    }
}
