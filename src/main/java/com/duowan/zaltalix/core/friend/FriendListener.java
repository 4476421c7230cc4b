package com.duowan.zaltalix.core.friend;

import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;

/**
 * Callbacks for loading friend data; nothing in this interface fixes their order, so implementers
 * should not assume one.
 */
public interface FriendListener {

    void onStart();

    void onCount(int count);

    void onClaimer(ClaimerInfo unclaimedInfo);

    void onLoading(boolean foreground);

    void onPage(boolean custom, int pageNo);

    void onRange(boolean main, int from, int count);

    void onApplied(boolean refresh, AppliedListInfo info);

    void onFriendList(boolean refresh, FriendListInfo info);

    void onFriendQuery(boolean refresh, QueryIsMyFriendRsp info);

    void onRefresh();

    void onEmpty();

    void onFinish();

}
