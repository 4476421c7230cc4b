/*
 * Reacts to a new-application push by clearing the friend list state and fetching it again from
 * the start.
 */
package com.duowan.mcbox.mconline.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mconline.core.api.ApiClient;

/**
 * A new application arrives while the list is open. The push carries no box id or avatar, so the
 * list is loaded again from the start: the applications from the server, then the first page of
 * friends.
 */
final class FriendAppliedListener implements NetLogicApi.ApplyFriendListener {
    private final MyFriendActivity activity;

    FriendAppliedListener(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApplyFriend(ClaimerInfo info) {
        activity.showLoadingView();
        // Resetting appliedCount and offset to 0 makes the next page start at the first friend and
        // draws no row as an application until the reload ends.
        activity.friends.clear();
        activity.appliedCount = 0;
        activity.offset = 0;
        activity.friendAdapter.notifyDataSetChanged();
        // The fetch is held as one of the activity's subscriptions.
        activity.addSubscription(ApiClient.fetchAppliedList(new AppliedListCallback(activity)));
    }
}
