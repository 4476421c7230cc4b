/*
 * Lets the user manage their friend list: a pull-to-refresh XListView shows the friends
 * FriendManager holds in its cache, with checkable rows and a delete button for checked friends.
 * Refresh and retry only ask FriendManager to request friends. The list itself is updated when
 * EventBus delivers ListLoaded or ListChanged, and both go to onFriendsChanged. onFriendsChanged
 * re-reads the cache, rebinds the adapter, picks the list, no-friends or network-error state, and
 * updates the footer count. The delete button is visible exactly when the current list has at
 * least one checked, non-null entry.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendResultAdapter;
import com.duowan.mcbox.mconline.base.TabFragment;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action0;

public class MyFriendListManagerActivity extends BaseActivity implements
        TabFragment {
    private ViewGroup contentLayer = null;
    private XListView friendListView;
    private FriendResultAdapter friendAdapter;
    private LoadingCustomLayout loadingLayout;
    private List<FriendInfo> friendList;
    private View deleteFriendsButton;
    private Button backButton;
    private RelativeLayout mainLayer = null;
    private TextView footerCountText;
    private long lastRefreshTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_friend_list_activity);
        // Reading the cache before initViews gives the adapter the cached list from the start.
        loadFriendsFromCache();
        initViews();
        // Registration happens after initViews, and both event handlers still check friendAdapter
        // before touching views.
        EventBusHelper.register(this);
    }

    private void loadFriendsFromCache() {
        friendList = FriendManager.getInstance().getFriends();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackClick);
        mainLayer = (RelativeLayout) findViewById(R.id.main_layer);
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.loading_layout_for_friend);
        // The loading state stays until a friend event or the no-friends tip replaces it.
        loadingLayout.showLoading();
        deleteFriendsButton = findViewById(R.id.btn_deleteFriends);
        deleteFriendsButton.setVisibility(View.GONE);
        deleteFriendsButton.setOnClickListener(this::onDeleteClick);
        loadingLayout.setOnErrorRetryListener(this::reloadFriends);

        friendAdapter = new FriendResultAdapter(this, friendList);
        friendListView = (XListView) findViewById(R.id.my_friend_list);
        View bottom_view = LayoutInflater.from(this).inflate(R.layout.foot_firend_count_view, null);
        footerCountText = (TextView) bottom_view.findViewById(R.id.foot_friends_tv);
        // The footer holds the friend count and is added as not selectable.
        friendListView.addFooterView(bottom_view, null, false);
        HashMap<Integer, String> cusHeadText = new HashMap<Integer, String>();
        cusHeadText.put(0, AppContext.getString2(R.string.pull_friends_list));
        friendListView.setCustomHeadText(cusHeadText);
        friendListView.setPullLoadEnable(false);
        friendListView.setPullRefreshEnable(true);
        friendListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                refreshFriends();
            }

            @Override
            public void onLoadMore() {
                // Load-more is disabled, so any load-more callback is stopped at once.
                friendListView.stopLoadMore();
            }
        });
        friendListView.setVisibility(View.VISIBLE);
        friendAdapter.setCheckable(true);
        // Any check change in the adapter recomputes the delete button's visibility.
        friendAdapter.setOnCheckListener(this::onRequestDone);
        friendListView.setAdapter(friendAdapter);
    }

    void onBackClick(View v) {
        finish();
    }

    void onDeleteClick(View v) {
        deleteSelected();
    }

    void reloadFriends() {
        // When offline, retry only shows a toast; otherwise it re-reads the cache and requests
        // friends with no completion callback.
        if (!ApiClient.getInstance().isConnected()) {
            ToastUtils.showError(R.string.net_request_fail_tip);
        } else {
            friendList = FriendManager.getInstance().getFriends();
            loadFriends(null);
        }
    }

    void onRequestDone(Object obj) {
        updateDeleteButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check states may change while the activity is away, so visibility is recomputed on
        // resume.
        updateDeleteButton();
    }

    @Override
    public void onPullRefresh() {

    }

    public void updateDeleteButton() {
        if (deleteFriendsButton != null) {
            // Null entries are skipped when counting checked friends; a null or empty list always
            // hides the button.
            if (friendList != null && friendList.size() != 0) {
                int selectedCount = 0;
                for (FriendInfo friendInfo : friendList) {
                    if (friendInfo != null) {
                        if (friendInfo.isCheck()) {
                            selectedCount++;
                        }
                    }
                }
                if (selectedCount > 0) {
                    deleteFriendsButton.setVisibility(View.VISIBLE);
                } else {
                    deleteFriendsButton.setVisibility(View.GONE);
                }
            } else {
                deleteFriendsButton.setVisibility(View.GONE);
            }
        }
    }

    private void deleteSelected() {
        updateDeleteButton();
        final ArrayList<Integer> relationIds = new ArrayList<Integer>();
        final ArrayList<Integer> boxIds = new ArrayList<Integer>();

        // Observable.from over a List emits synchronously here, so both lists are filled before
        // the dialog opens; they stay parallel, with index i of each list coming from the same
        // friend.
        Observable.from(friendList)
                .filter(friendInfo -> friendInfo != null && friendInfo.isCheck())
                .subscribe(friendInfo -> {
                            relationIds.add(friendInfo.getRelationId());
                            boxIds.add(friendInfo.getBoxId());
                        },
                        throwable -> {
                        });

        // The collected ids are captured by the confirm lambda; nothing is sent unless the user
        // confirms.
        new DialogBuilder(this)
                .setStyle(0)
                .setTitle(AppContext.getString2(R.string.delete_my_friend_confirm_title))
                .setMessage(AppContext.getString2(R.string.delete_my_friend_confirm_desc))
                .setConfirmText(AppContext.getString2(R.string.confirm_base))
                .setOnConfirmListener(() -> deleteFriends(relationIds, boxIds))
                .show();
    }

    void deleteFriends(ArrayList<Integer> relationIds, ArrayList<Integer> boxIds) {
        StatReporter.onEvent("delete_friends");
        // On failure a toast is shown and the error code and message are logged; the checked state
        // is left as it is.
        ApiClient.deleteFriends(relationIds, boxIds, rsp -> onDeleteSuccess(boxIds, rsp), (errorCode, errorMsg) -> {
            ToastUtils.showShort(R.string.delete_friend_fail_tip);
            com.c.a.d_2.e(errorCode + "\t " + errorMsg);
        });
    }


    void onDeleteSuccess(ArrayList<Integer> boxIds, BaseRsp baseRsp) {
        // onDeleted touches views, so it is sent through SubscriptionUtil.runOnMain.
        SubscriptionUtil.runOnMain(() -> onDeleted(boxIds));
    }

    void onDeleted(ArrayList<Integer> boxIds) {
        // Each deleted box id is removed from FriendManager through its own execute() call.
        boxIds.forEach(boxId -> FriendManager.getInstance().removeFriend(boxId).execute());
        deleteFriendsButton.setVisibility(View.GONE);
        // The deleted box ids are also passed to ImShareSender.
        ImShareSender.notifyFriendsDeleted(boxIds);
    }


    private void loadFriends(Action0 action) {
        // When online, logged in and the cache is empty, the no-friends tip is shown before the
        // request, which is still made.
        if (ApiClient.getInstance().isConnected()
                && AccountManager.getInstance().isLoggedIn()
                && (friendList == null || friendList.size() == 0)) {
            showNoFriendsTip();
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            // The action runs as the request's callback; refreshFriends passes stopRefresh, and
            // reloadFriends passes null.
            FriendManager.getInstance().requestFriends(action, null);
        }
    }

    private void refreshFriends() {
        long current = System.currentTimeMillis();
        long space = current - lastRefreshTime;
        // Refreshes are throttled to one per 10 seconds: a pull 5 s after the last accepted one
        // shows a toast, stops the spinner, and leaves lastRefreshTime unchanged.
        if (space > 10 * 1000) {
            ToastUtils.cancel();
            lastRefreshTime = current;
        } else {
            ToastUtils.showShort(AppContext.getString2(R.string.friends_refreshed));
            friendListView.stopRefresh();
            return;
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            loadFriends(this::stopRefresh);
        }
    }

    void stopRefresh() {
        friendListView.stopRefresh();
    }

    //好友列表变化后，显示列表、无好友提示或加载出错状态
    private void onFriendsChanged() {
        // The list is re-read from FriendManager each time, so the adapter and the count follow
        // the manager's current list.
        friendList = FriendManager.getInstance().getFriends();
        friendAdapter.setFriends(friendList);

        // A null list shows the no-friends tip; an empty list shows it only when online and logged
        // in, and otherwise shows the network-error state.
        if (friendList == null) {
            showNoFriendsTip();
        } else if (friendList.size() == 0) {
            if (ApiClient.getInstance().isConnected() && AccountManager.getInstance().isLoggedIn()) {
                showNoFriendsTip();
            } else {
                showEmptyState();
            }
        } else {
            showList();
        }
        friendAdapter.notifyDataSetChanged();
        updateFriendCount();
        // The refresh spinner is stopped on every change, even when the refresh's own callback has
        // not run.
        friendListView.stopRefresh();
    }

    private void showEmptyState() {
        loadingLayout.showNetError();
    }

    private void showNoFriendsTip() {
        loadingLayout.showMessage(getString(R.string.had_no_friends_tips), false);
        deleteFriendsButton.setVisibility(View.GONE);
    }

    private void showList() {
        loadingLayout.showContent();
        friendListView.setVisibility(View.VISIBLE);
    }

    private void updateFriendCount() {
        if (footerCountText != null) {
            // The cap shown depends on VIP status; for example, a non-VIP user with 37 friends
            // gets count 37 and max 500, and a null list counts as 0.
            int max = AccountManager.getInstance().isVip() ? 200 : 500;
            int count = friendList == null ? 0 : friendList.size();
            footerCountText.setText(AppContext.getString2(R.string.count_of_friends, count, max));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendEvents.ListLoaded event) {
        // The guard skips events that arrive before initViews has created the adapter.
        if (friendAdapter != null) {
            onFriendsChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendEvents.ListChanged event) {
        if (friendAdapter != null) {
            onFriendsChanged();
        }
    }
}
