/*
 * Handles the answer to the friend-application request for MyFriendActivity, and on either outcome
 * goes on to request the first friend page.
 */
package com.duowan.mcbox.mconline.ui;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mconline.core.cache.AppliedListCache;

/**
 * The applications fetched from the server are kept in the cache (the side menu's badge reads it)
 * and put at the head of the list; then the first page of friends is requested, also when the
 * applications could not be fetched.
 */
final class AppliedListCallback implements NetLogicApi.AppliedListCallback {
    private final MyFriendActivity activity;

    AppliedListCallback(MyFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppliedList(AppliedListInfo info) {
        AppliedListCache.getInstance().setAppliedList(info);
        activity.loadAppliedList(info);
        // The friend page is asked for only after the applications are in, so friends land after
        // them in the list.
        activity.requestFriendPage();
    }

    @Override
    public void onError(String msg) {
        // The failure is only logged; the user sees no message and the friends still load.
        com.a.a.b_2.b("getFriendAppliedList -> " + msg);
        activity.requestFriendPage();
    }
}
