/*
 * Handles the answer to a friend page request; the activity's offset decides where the next page
 * starts.
 */
package com.duowan.mcbox.mconline.ui;

import android.view.View;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;

import java.util.List;

/**
 * A page of friends is appended after what is loaded and the offset moves on by its size, which
 * also decides whether the "load more" footer shows. Either answer hides the loading view.
 */
final class FriendPageCallback implements NetLogicApi.FriendListCallback {
    private final MyFriendActivity activity;

    FriendPageCallback(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFriendList(FriendListInfo info) {
        activity.loadingView.setVisibility(View.GONE);
        List<FriendListInfo.FriendInfoEntity> page = info.getData();
        // Null data counts as an empty page: nothing is added and the offset stays. With offset
        // 20, a page of 10 moves it to 30.
        if (page != null) {
            activity.friends.addAll(page);
            activity.offset += page.size();
        }
        // The list redraws even for a null page.
        activity.friendAdapter.notifyDataSetChanged();
        activity.updateFooterVisibility();
    }

    @Override
    public void onError(String msg) {
        com.a.a.b_2.b("getFriendList -> " + msg);
        activity.loadingView.setVisibility(View.GONE);
        // On an error the list and the offset stay as they were, so the next request asks for the
        // same page.
        Toast.makeText(activity, R.string.friend_list_load_failed, Toast.LENGTH_SHORT).show();
    }
}
