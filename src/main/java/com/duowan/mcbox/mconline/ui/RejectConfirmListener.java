/*
 * Acts as both the OK listener of the remove-friend dialog and the callback of the delete request,
 * which it passes as this to ApiClient.deleteFriend.
 */
package com.duowan.mcbox.mconline.ui;

import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.listener.Listener;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.api.ApiClient;

/**
 * OK in the remove-friend dialog: the friend leaves the list at once (and from the count of loaded
 * friends, so the next page starts right), then the server is told.
 */
final class RejectConfirmListener implements Listener, NetLogicApi.SuccessCallback {
    private final MyFriendActivity activity;
    private final int relationId;
    private final int position;
    /**
     * Not final: set in onEvent and read by onSuccess, so onEvent has to run first.
     */
    private String nickName;

    RejectConfirmListener(MyFriendActivity activity, int relationId, int position) {
        this.activity = activity;
        this.relationId = relationId;
        this.position = position;
    }

    @Override
    public void onEvent() {
        activity.logDeleteEvent();
        // The position was fixed when the dialog was built; the row at that index is removed.
        FriendListInfo.FriendInfoEntity friend = activity.friends.remove(position);
        nickName = friend.getNickName();
        // With 20 friends loaded and one removed, the next page starts at 19.
        activity.offset--;
        activity.friendAdapter.notifyDataSetChanged();
        activity.addSubscription(ApiClient.deleteFriend(relationId, friend.getBoxId(), this));
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, activity.getString(R.string.friend_deleted_hint, nickName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String msg) {
        com.a.a.b_2.b("deleteFriend -> " + msg);
        // On failure the row is not put back; a toast is the only sign.
        Toast.makeText(activity, R.string.friend_request_failed, Toast.LENGTH_SHORT).show();
    }
}
