/*
 * Bridges an asynchronous result to invite handling: create() captures a GameInviteListener and
 * the pushed invite, and call() later hands both, with the result as an Integer, to
 * NetLogicApi.dispatchInvite.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.FriendInvitedPushInfo;

import callback.functions.ResultAction;

final class FriendInvitedCallback implements ResultAction {

    private final GameInviteListener owner;

    private final FriendInvitedPushInfo pushInfo;

    private FriendInvitedCallback(GameInviteListener owner, FriendInvitedPushInfo pushInfo) {
        this.owner = owner;
        this.pushInfo = pushInfo;
    }

    public static ResultAction create(GameInviteListener owner, FriendInvitedPushInfo pushInfo) {
        return new FriendInvitedCallback(owner, pushInfo);
    }

    @Override
    public void call(Object result) {
        // The cast throws ClassCastException if the result is not an Integer.
        NetLogicApi.dispatchInvite(owner, pushInfo, (Integer) result);
    }
}
