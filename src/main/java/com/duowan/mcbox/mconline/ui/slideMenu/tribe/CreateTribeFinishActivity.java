/*
 * Shows the screen that follows a tribe's creation, with the tribe's name and number and, when any
 * friends are cached, a list of them to invite. onCreate reads the TribeInfo extra, binds the
 * views, builds the friend list, then picks the layout; this order matters because loadFriends
 * sets an adapter on the list view, and updateView checks the list loadFriends built. The invite
 * button sends the box ids of friends that are selected but not yet invited through TribeApi. On
 * success it flags those entries as invited, so a later invite skips them. The shared
 * TribeCreateData singleton is cleared when the activity is destroyed.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TribeFriendAdapter;
import com.duowan.mcbox.mconline.bean.FriendItem;
import com.duowan.mcbox.mconline.bean.TribeCreateData;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CreateTribeFinishActivity extends BaseActivity {
    private List<FriendItem> selectableFriends = null;
    private ListView playerListView = null;
    private TribeInfo tribeInfo = null;
    private TextView tribeNameText = null;
    private TextView tribeIdText = null;
    private Button inviteButton = null;
    private TribeFriendAdapter friendAdapter = null;
    private LinearLayout titleMsgLayer = null;
    private LinearLayout tribeBgLayer = null;
    private View noFriendBg = null;
    private View topSpaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_tribe_finish);
        // The intent must carry a parcelable under "tribeInfo"; updateView reads its name and id
        // with no null check.
        tribeInfo = getIntent().getExtras().getParcelable("tribeInfo");
        findViews();
        loadFriends();
        updateView();
    }

    private void updateView() {
        tribeNameText.setText(tribeInfo.getName());
        tribeIdText.setText(String.format("部落号：%d", tribeInfo.getId()));
        // The list is null when FriendManager returned no list, and empty when it returned none;
        // either way the compact no-friends layout is used.
        if (selectableFriends == null || selectableFriends.size() == 0) {
            playerListView.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            noFriendBg.setVisibility(View.VISIBLE);
            topSpaceView.setVisibility(View.VISIBLE);
            tribeBgLayer.setBackgroundResource(R.drawable.tribe_msg_bg2);
            tribeNameText.setTextSize(21);
            tribeIdText.setTextSize(16);
            ((LinearLayout.LayoutParams) tribeNameText.getLayoutParams()).topMargin = DisplayUtils.dpToPx(this, 8);
            ((LinearLayout.LayoutParams) tribeIdText.getLayoutParams()).topMargin = DisplayUtils.dpToPx(this, 17);
        } else {
            playerListView.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            noFriendBg.setVisibility(View.GONE);
            topSpaceView.setVisibility(View.GONE);
            titleMsgLayer.setBackgroundResource(R.drawable.create_tribe_finish_title_bg);

        }
    }

    private void loadFriends() {
        List<FriendInfo> friends = FriendManager.getInstance().getFriends();
        // When the cache is null, selectableFriends stays null and the adapter is built with null.
        if (friends != null) {
            selectableFriends = new ArrayList<FriendItem>();
            // 先放正在游戏中的好友，再放其余好友
            for (int i = 0; i < friends.size(); i++) {
                // Two passes keep the original order within each group, so [A(-1), B(3), C(-1)]
                // becomes [B, A, C].
                if (friends.get(i).getGame() != -1) {
                    FriendItem friendItem = new FriendItem();
                    friendItem.friend = friends.get(i);
                    selectableFriends.add(friendItem);
                }
            }
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getGame() == -1) {
                    FriendItem friendItem = new FriendItem();
                    friendItem.friend = friends.get(i);
                    selectableFriends.add(friendItem);
                }
            }
        }
        friendAdapter = new TribeFriendAdapter(this, selectableFriends);
        playerListView.setAdapter(friendAdapter);
    }

    private void findViews() {
        tribeBgLayer = (LinearLayout) findViewById(R.id.tribe_bg);
        titleMsgLayer = (LinearLayout) findViewById(R.id.title_msg_layer);
        noFriendBg = findViewById(R.id.no_friend_bg);
        topSpaceView = findViewById(R.id.top_space_view);
        Button backButton = (Button) findViewById(R.id.back_btn);
        Button finishButton = (Button) findViewById(R.id.finish_btn);
        inviteButton = (Button) findViewById(R.id.invite_btn);
        tribeNameText = (TextView) findViewById(R.id.tribe_name_tv);
        tribeIdText = (TextView) findViewById(R.id.tribe_id_tv);
        playerListView = (ListView) findViewById(R.id.player_listview);
        inviteButton.setOnClickListener(this::onInviteClick);
        backButton.setOnClickListener(this::onBackClick);
        finishButton.setOnClickListener(this::onFinishClick);
    }

    void onInviteClick(View v) {
        inviteFriends();
    }

    void onBackClick(View v) {
        finish();
    }

    void onFinishClick(View v) {
        finish();
    }

    private void inviteFriends() {
        // An empty string means no friend is both selected and not yet invited, so no request is
        // sent.
        if (StringUtils.equals(getSelectedBoxIds(), "")) {
            ToastUtils.show(getString(R.string.tribe_invite_tip));
            return;
        }
        UserSimple userSimple = AccountManager.getInstance().getUserInfo();
        // Results are observed on the main thread because both callbacks hide the dialog and show
        // toasts.
        Subscription invteSubscription = TribeApi.inviteFriend(tribeInfo.getId(), getSelectedBoxIds(), userSimple.getNickName(), userSimple.getAvatarUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInviteSuccess, this::onInviteError);
        // Cancelling the progress dialog cancels the request's subscription, so neither callback
        // runs afterwards.
        getProgressDialog().show(getString(R.string.committing), LoadingStyles.of(2),
                dialog -> SubscriptionUtil.cancelSubscription(invteSubscription));
        // Registering with addSubscription ties the request to BaseActivity's subscription
        // handling.
        addSubscription(invteSubscription);
    }

    void onInviteSuccess(BaseRsp baseRsp) {
        getProgressDialog().hide();
        // markInvited runs only on success; on error the selection stays as it is, so the user can
        // retry.
        markInvited();
    }

    void onInviteError(Throwable throwable) {
        getProgressDialog().hide();
        ToastUtils.show(throwable.getMessage());
    }

    /**
     * Collects box ids of selected, not-yet-invited items in list order and joins them with
     * commas; for example, with 12 and 34 selected and 34 already invited, the result is "12".
     */
    private String getSelectedBoxIds() {
        List<Integer> boxIdList = new ArrayList<Integer>();
        for (int i = 0; i < selectableFriends.size(); i++) {
            if (selectableFriends.get(i).selected && !selectableFriends.get(i).invited) {
                boxIdList.add(selectableFriends.get(i).friend.getBoxId());
            }
        }
        if (boxIdList.size() == 0) return "";
        return StringUtils.join(boxIdList, ",");
    }

    private void markInvited() {
        ToastUtils.show(getString(R.string.invite_frined_success_tip));
        for (int i = 0; i < selectableFriends.size(); i++) {
            if (selectableFriends.get(i).selected) {
                // Every selected item is flagged, including ones flagged earlier, and the adapter
                // is then told the data changed so the rows redraw.
                selectableFriends.get(i).invited = true;
            }
        }
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared tribe-creation data once this final screen goes away.
        TribeCreateData.getInstance().clear();
    }
}
