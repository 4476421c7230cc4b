/*
 * Stateless friend-application listener that forwards every ClaimerInfo to
 * ConnectManager.handleApplyFriend; because it holds no fields, one shared instance can be reused
 * everywhere.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;

final class ClaimerInfoHandler implements NetLogicApi.ApplyFriendListener {

    private final static ClaimerInfoHandler INSTANCE = new ClaimerInfoHandler();

    private ClaimerInfoHandler() {
    }

    public static NetLogicApi.ApplyFriendListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onApplyFriend(ClaimerInfo arg) {
        ConnectManager.handleApplyFriend(arg);
    }
}
