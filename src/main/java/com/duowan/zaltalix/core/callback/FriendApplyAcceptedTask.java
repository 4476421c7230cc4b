/*
 * Binds a friend-apply-accepted callback to three int arguments so that
 * ConnectManager$9.notifyFriendApplyAccepted runs with them when the task is run.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class FriendApplyAcceptedTask implements Runnable {
    private final NetLogicApi.FriendApplyAcceptedCallback target;
    private final int arg1;
    private final int arg2;
    private final int arg3;

    private FriendApplyAcceptedTask(final NetLogicApi.FriendApplyAcceptedCallback target, final int arg1, final int arg2, final int arg3) {
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    public static Runnable create(final NetLogicApi.FriendApplyAcceptedCallback target, final int arg1, final int arg2, final int arg3) {
        return new FriendApplyAcceptedTask(target, arg1, arg2, arg3);
    }

    @Override
    public void run() {
        // The three ints are forwarded in the order they were given to create, with no checks or
        // conversion.
        ConnectManager$9.notifyFriendApplyAccepted(target, arg1, arg2, arg3);
    }
}
