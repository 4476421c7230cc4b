/*
 * Carries the applicant's name, avatar and box id from the reply request to the server's answer,
 * because the answer itself brings only the relation id, the accept flag and the room.
 */
package com.duowan.mcbox.mconline.ui;

import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.cache.AppliedListCache;

/**
 * Once the server has taken the reply, the application leaves the cache; an accepted applicant
 * joins the list as the first friend, in the room the server names (0 for none).
 */
final class ApplyReplyCallback implements NetLogicApi.FriendApplyAcceptedCallback {
    private final MyFriendActivity activity;
    private final String nickName;
    private final String avatarUrl;
    private final int boxId;

    ApplyReplyCallback(MyFriendActivity activity, String nickName, String avatarUrl, int boxId) {
        this.activity = activity;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.boxId = boxId;
    }

    @Override
    public void onFriendApplyAccepted(int relationId, int accept, int gameId) {
        // Runs on any answer the server gives, accepted or not; onError leaves the cache as it
        // was.
        AppliedListCache.getInstance().removeByBoxId(boxId);
        // Only 1 adds a friend; any other value only clears the application.
        if (accept == 1) {
            FriendListInfo.FriendInfoEntity friend = new FriendListInfo.FriendInfoEntity();
            friend.setRelationId(relationId);
            friend.setBoxId(boxId);
            friend.setNickName(nickName);
            friend.setAvatarUrl(avatarUrl);
            friend.setGame(gameId);
            // Index appliedCount is the first position after the rows the adapter draws as
            // applications. With two applications shown, the new friend becomes row 2.
            activity.friends.add(activity.appliedCount, friend);
            activity.friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String msg) {
        com.a.a.b_2.b("handleFriendApply -> " + msg);
        // The same generic failure message as the delete request.
        Toast.makeText(activity, R.string.friend_request_failed, Toast.LENGTH_SHORT).show();
    }
}
