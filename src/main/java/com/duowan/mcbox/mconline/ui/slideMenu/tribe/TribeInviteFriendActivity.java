/*
 * Lets the user pick friends to invite into the tribe given by the "tribeId" extra. onCreate
 * registers for events, opens an ObjectRepository for that tribe and subscribes to its TribeMember
 * lists. Each non-empty list is stored and drives loadFriendList, which drops FriendManager's
 * friends who are already members and gives the rest to the adapter. The invite button sends the
 * selected, not-yet-invited box ids to TribeApi.inviteFriends, and a success marks those rows
 * invited. onDestroy unsubscribes and closes the repository.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.common.log.Logger2;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.FriendItem;
import com.duowan.mcbox.mconline.adapter.TribeFriendAdapter;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TribeInviteFriendActivity extends BaseActivity {
    private Button inviteButton = null;
    private List<FriendItem> friends = null;
    private TribeFriendAdapter friendAdapter = null;
    private ListView playerListView = null;
    /**
     * onCreate replaces this with the "tribeId" extra, which falls back to 0 when absent, so -1 is
     * only seen before onCreate runs.
     */
    private long tribeId = -1;
    private View emptyView = null;
    private Subscription subscription = null;
    /**
     * Opened in onCreate for tribeId and closed in onDestroy; the member subscription is built on
     * it.
     */
    private ObjectRepository tribeRepository = null;
    /**
     * Holds the last non-empty member list from the repository. loadFriendList reads it to skip
     * friends who are already in the tribe, so it must be set before that call.
     */
    private List<TribeMember> members = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_invite_friend);

        EventBusHelper.register(this);

        tribeId = getIntent().getLongExtra("tribeId", 0);
        tribeRepository = ObjectRepository.of(tribeId);

        bindViews();
        subscribeMembers();
    }

    /**
     * Runs on the main thread when a BeOutGroup event arrives and passes the current tribe's id
     * and name to BoxDetailLauncher.handleKicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
        Logger2.e(this.getClass().getName() + " 被T出群！");
        BoxDetailLauncher.handleKicked(this, CurrentTribe.getId(), CurrentTribe.getName(), event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops member lists from reaching updateMembers after the activity is
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (tribeRepository != null) {
            tribeRepository.close();
        }
    }

    private void updateMembers(List<TribeMember> members) {
        // A null or empty list only shows the empty view and leaves the previous members and
        // friends unchanged.
        if (members == null || members.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            this.members = members;
            emptyView.setVisibility(View.GONE);
            loadFriendList();
            refreshVisibility();
        }
    }

    private void subscribeMembers() {
        // The error handler is empty, so a failing repository stream leaves the screen as it was
        // last drawn.
        subscription = tribeRepository.observe(TribeMember.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> updateMembers(members), throwable -> { });
    }

    private void bindViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        inviteButton = (Button) findViewById(R.id.invite_btn);
        playerListView = (ListView) findViewById(R.id.player_listview);
        emptyView = findViewById(R.id.empty_view);

        // Each button gets its own listener instance; TribeInviteClickListener tells them apart by
        // view id.
        inviteButton.setOnClickListener(new TribeInviteClickListener());
        backBtn.setOnClickListener(new TribeInviteClickListener());
    }

    /**
     * Called after loadFriendList so the list, the invite button and the empty view follow the
     * filtered friend count. For example, if every friend is already a member there are zero rows
     * and only the empty view shows.
     */
    private void refreshVisibility() {
        if (friends == null || friends.size() == 0) {
            playerListView.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            playerListView.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadFriendList() {
        // When FriendManager returns null, friends keeps its previous value and the new adapter is
        // built on that.
        List<FriendInfo> ret = FriendManager.getInstance().getFriends();

        if (ret != null) {
            friends = new LinkedList<FriendItem>();
            for (FriendInfo i : ret) {
                // 如果已在家族名单中，跳过
                boolean found = false;

                // Scans the whole member list for each friend, comparing box ids, so filtering
                // costs friends times members comparisons.
                for (TribeMember t : members) {
                    if (t.getBoxId() == i.getBoxId()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    FriendItem f = new FriendItem();
                    f.friend = i;

                    // Friends whose game is not -1 are inserted at the head and the others are
                    // appended. Friends A(game 3), B(-1), C(game 5) end up in the order C, A, B.
                    if (i.getGame() != -1) {
                        friends.add(0, f);
                    } else {
                        friends.add(f);
                    }
                }
            }
        }
        // A new adapter and new FriendItem objects are made on each member update, so earlier
        // selections are not carried over when the list is rebuilt.
        friendAdapter = new TribeFriendAdapter(this, friends);
        playerListView.setAdapter(friendAdapter);
    }

    private class TribeInviteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.invite_btn:
                    inviteSelected();
                    break;
            }
        }
    }

    private void inviteSelected() {
        // An empty id string means nothing is selected or every selected friend was already
        // invited, so a tip is shown instead of sending a request.
        if (StringUtils.equals(selectedIdsText(), "")) {
            ToastUtils.show(getString(R.string.tribe_invite_tip));
            return;
        }
        UserSimple userInfo = AccountManager.getInstance().getUser();

        // selectedIdsText is built again here rather than reused from the check; both calls read
        // the same friends list on the main thread.
        Subscription sb = TribeApi.inviteFriends(tribeId, selectedIdsText(),
                userInfo.getNickName(), userInfo.getAvatarUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onInviteSuccess(rsp), throwable -> onInviteError(throwable));

        // Dismissing the progress dialog passes sb to SubscriptionUtil.cancelSubscription;
        // addSubscription then registers sb with the activity.
        getProgressDialog().show(getString(R.string.committing), LoadingStyles.of(2), dialog -> SubscriptionUtil.cancelSubscription(sb));
        addSubscription(sb);
    }

    /**
     * Both result handlers hide the progress dialog first, because it was shown for the duration
     * of the request.
     */
    void onInviteSuccess(BaseRsp rsp) {
        getProgressDialog().hide();

        markInvited();
    }

    void onInviteError(Throwable error) {
        getProgressDialog().hide();

        ToastUtils.show(error.getMessage());
    }

    /**
     * 將所有選中的好友標記為已邀請
     */
    private void markInvited() {
        ToastUtils.showRes(R.string.invite_friend_success);

        // Only selected rows change. Invited rows are then left out by selectedIdsText, so
        // pressing invite again does not resend them.
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).selected) {
                friends.get(i).invited = true;
            }
        }

        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Joins with commas the box ids of rows that are selected and not yet invited, so ids 12 and
     * 34 give "12,34". When there are no such rows, or friends is null, the result is "".
     */
    private String selectedIdsText() {
        if (friends == null) {
            return "";
        }
        List<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).selected && !friends.get(i).invited) {
                ids.add(friends.get(i).friend.getBoxId());
            }
        }
        return StringUtils.join(ids, ",");
    }
}
