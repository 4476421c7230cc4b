/*
 * Stateless friend-deletion listener that forwards the int from each friend-deleted event to
 * ConnectManager.handleFriendDeleted; one shared instance can be reused everywhere.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class IntHandler implements NetLogicApi.DeleteFriendListener {

    private final static IntHandler INSTANCE = new IntHandler();

    private IntHandler() {
    }

    public static NetLogicApi.DeleteFriendListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onFriendDeleted(int arg) {
        ConnectManager.handleFriendDeleted(arg);
    }
}
