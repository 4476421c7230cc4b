/*
 * Shows the user's friend list, with pending friend applications kept as a block at the head of
 * the shared friends list and counted by appliedCount. Loading clears the list, adds applications
 * from AppliedListCache (or requests them when the cache is empty), then requests paged friends by
 * offset and pageSize. Swipe menus, confirm dialogs and callback classes call back into the
 * package-level methods to reject, reply, fetch more or refresh the footer. Any code that indexes
 * friends must respect the appliedCount boundary between applications and confirmed friends.
 */
package com.duowan.mcbox.mconline.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.List;
import java.util.Vector;

public class MyFriendActivity extends BaseActivity {
    private final int pageSize = 20;
    private Button backButton;
    private View footerView;

    private SwipeMenuListView friendListView;
    FriendListAdapter friendAdapter;
    View loadingView;
    /**
     * Indexed by a friend's status, from 0 to 2; any other index is out of range.
     */
    final String[] statusLabels = new String[]{"离线", "闲逛中...", "游戏中..."};
    List<FriendListInfo.FriendInfoEntity> friends = new Vector<FriendListInfo.FriendInfoEntity>();
    int offset = 0;
    // pending applications are kept at the start of friends
    int appliedCount = 0;

    /**
     * A position below appliedCount is a pending application, which is rejected at once with
     * accept 0. Any later position is an existing friend, and removing one needs a confirm dialog
     * first, which gets the relationId and position.
     */
    void rejectApplied(final int position) {
        final int relationId;
        FriendListInfo.FriendInfoEntity entity = friends.get(position);

        relationId = entity.getRelationId();
        if (position < appliedCount) {
            logRejectEvent();

            respondToApply(position, 0, entity, String.format("你已拒绝%s的请求", friends.get(position).getNickName()));
        } else {
            DialogUtil.showConfirmDialog(this, getString(R.string.dialog_title_info), getString(R.string.dialog_reject_friend), getString(R.string.button_ok), new RejectConfirmListener(this, relationId, position));
        }
    }

    /**
     * The entity's fields are read before it is removed from the list, so the reply callback still
     * gets the nickname, avatar and boxId. appliedCount is decremented unconditionally, so callers
     * must pass a position inside the application block.
     */
    final void respondToApply(int position, int accept, FriendListInfo.FriendInfoEntity entity, String msg) {
        int boxId;
        int relationId;
        String nickName;
        String avatarUrl;

        relationId = entity.getRelationId();
        boxId = entity.getBoxId();

        nickName = entity.getNickName();
        avatarUrl = entity.getAvatarUrl();
        Toast.makeText(MyFriendActivity.this, msg, Toast.LENGTH_LONG).show();

        appliedCount--;
        friends.remove(position);

        friendAdapter.notifyDataSetChanged();
        addSubscription(ApiClient.replyFriendApply(relationId, accept, boxId, new ApplyReplyCallback(this, nickName, avatarUrl, boxId)));
    }

    private void onLoadMoreClick(View v) {
        requestFriendPage();
    }

    /**
     * Only a non-empty result changes state; null or empty data leaves appliedCount and the list
     * as they were. appliedCount is overwritten with the result size rather than added to. The
     * entries land at the head only because loadFriends clears friends first.
     */
    void loadAppliedList(AppliedListInfo result) {
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            List<AppliedListInfo.Datum> data = result.getData();
            appliedCount = data.size();
            for (int i = 0; i < appliedCount; i++) {
                FriendListInfo.FriendInfoEntity entity = new FriendListInfo.FriendInfoEntity();
                entity.setAvatarUrl(data.get(i).getAvatarUrl());
                entity.setNickName(data.get(i).getNickName());
                entity.setRelationId(data.get(i).getRelationId());
                entity.setBoxId(data.get(i).getBoxId());
                friends.add(entity);
            }
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The search starts at appliedCount, so a pending application with the same boxId is never
     * matched. It returns the first matching index, or -1 when none is found.
     */
    int findFriendIndex(int friendId) {
        com.a.a.b_2.a("====> friendId:%d", friendId);
        for (int i = appliedCount; i < friends.size(); i++) {
            if (friends.get(i).getBoxId() == friendId) {
                return i;
            }
        }
        return -1;
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(new BackButtonListener(this));
        initListView();
    }

    private void initListView() {
        loadingView = findViewById(R.id.relative_layout_loading);

        friendAdapter = new FriendListAdapter(this, this);
        friendListView = (SwipeMenuListView) findViewById(R.id.list_view_friends);
        // The footer starts INVISIBLE and is later shown only by updateFooterVisibility.
        footerView = createFooterView();

        setupFooter();
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView after an adapter is set.
        friendListView.addFooterView(footerView);
        friendListView.setAdapter(friendAdapter);

        loadFriends();

        // step 1. create a MenuCreator
        FriendMenuCreator creator = new FriendMenuCreator(this);

        friendListView.setMenuCreator(creator);
        // step 2. listener item click event
        friendListView.setOnMenuItemClickListener(new FriendMenuItemClickListener(this));
        // set swipe direction
        friendListView.setSwipeDirection(-1);

    }


    private void loadFriends() {
        friends.clear();
        // When the cache is empty, only the application request is made here; the friend page is
        // not requested on this path.
        if (AppliedListCache.getInstance().getDataSize() == 0) {
            addSubscription(ApiClient.fetchAppliedList(new AppliedListCallback(this)));
        } else {
            loadAppliedList(AppliedListCache.getInstance().getAppliedList());
            requestFriendPage();
        }
    }

    final void requestFriendPage() {
        // The trailing 1 is passed through unchanged to the API.
        addSubscription(ApiClient.fetchFriendList(offset, pageSize, 1, new FriendPageCallback(this)));
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_footer, null);
        footerView.setVisibility(View.INVISIBLE);
        return footerView;
    }

    private void setupFooter() {
        footerView.setOnClickListener(v -> onLoadMoreClick(v));
    }

    final void updateFooterVisibility() {
        // The footer is shown only when offset is a nonzero multiple of pageSize (20). For
        // example, offset 40 shows it, while 0 or 45 hides it, since a partial page means there is
        // nothing more to load.
        if (offset == 0 || offset % pageSize != 0) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        initViews();
        // This runs after initViews, so the list and adapter exist before the listeners can
        // deliver events.
        loadAppliedData();
    }

    private void loadAppliedData() {
        addSubscription(ApiClient.listenFriendApplied(new FriendAppliedListener(this)));

        addSubscription(ApiClient.listenFriendNotice(new FriendNoticeListener(this)));
    }

    final void logAcceptEvent() {
        StatReporter.onEvent("accept_friend_applied");
    }

    final void logRejectEvent() {
        StatReporter.onEvent("reject_friend_applied");
    }

    final void logDeleteEvent() {
        StatReporter.onEvent("delete_friend");
    }

    final void logEnterRoomEvent() {
        StatReporter.onEvent("enter_friend_joined_room");
    }

}
