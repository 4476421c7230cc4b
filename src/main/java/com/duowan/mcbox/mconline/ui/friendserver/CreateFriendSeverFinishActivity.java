/*
 * Shown after a friend server is created, it lists the user's friends so some can be invited to
 * the server whose id came in the launching intent. Each friend is wrapped as an InviteItem in one
 * list shared with the adapter. The adapter's isSelected and isDisable flags are later read back
 * to build the invite. Finishing sends the selected box ids as one comma-separated string, or
 * skips the request when none are chosen. Each exit through the page's buttons, or a successful
 * invite, posts a friend-server change event before closing.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.InviteFriendAdapter;
import com.duowan.mcbox.mconline.bean.InviteItem;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateFriendSeverFinishActivity extends BaseActivity {

	private ListView playerListView = null;

	private List<InviteItem> inviteItems = null;

	private InviteFriendAdapter playerAdapter = null;

	private int serverId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_friend_sever_finish);

		// 0 is used if the extra is missing.
		serverId = getIntent().getIntExtra("serverId", 0);
		initViews();
		loadFriends();
	}

	private void initViews() {
		playerListView = (ListView) findViewById(R.id.player_list_view);
		Button taskButton = (Button) findViewById(R.id.back_btn);
		Button finishBtn = (Button) findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(new FinishButtonClickListener());
		taskButton.setOnClickListener(new FinishButtonClickListener());
	}

	private void loadFriends() {
		List<FriendInfo> friendList = FriendManager.getInstance().getFriends();

		// With no friend list, inviteItems stays null; the adapter is given null, and
		// getSelectedBoxIds then returns an empty string.
		if (friendList != null) {
			inviteItems = new ArrayList<InviteItem>();

			// friends in a game come first, the others follow
			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i).getGame() != -1) {
					InviteItem inviteItem = new InviteItem();
					inviteItem.friendInfo = friendList.get(i);
					inviteItems.add(inviteItem);
				}
			}

			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i).getGame() == -1) {
					InviteItem inviteItem = new InviteItem();
					inviteItem.friendInfo = friendList.get(i);
					inviteItems.add(inviteItem);
				}
			}
		}

		playerAdapter = new InviteFriendAdapter(this, inviteItems);
		playerListView.setAdapter(playerAdapter);
	}

	/**
	 * Only rows that are both selected and not disabled count, joined in list order, e.g. box ids
	 * 12 and 34 give "12,34". No matches give an empty string, which submitInvite reads as nothing
	 * to send.
	 */
	private String getSelectedBoxIds() {
		List<Integer> boxIds = new ArrayList<Integer>();
		for (int i = 0; inviteItems != null && i < inviteItems.size(); i++) {
			if (inviteItems.get(i).isSelected && !inviteItems.get(i).isDisable) {
				boxIds.add(inviteItems.get(i).friendInfo.getBoxId());
			}
		}
		if (boxIds.size() == 0) {
			return "";
		}
		return org.apache.commons.lang3.StringUtils.join(boxIds, ",");
	}

	private void onInviteSuccess() {
		ToastUtils.show(getString(R.string.invite_frined_success_tip));
		notifyAndFinish();
	}

	private void submitInvite() {
		String boxIds = getSelectedBoxIds();
		if (!org.apache.commons.lang3.StringUtils.equals(boxIds, "")) {
			rx.Subscription subscription = ServerApi2.inviteFriends(serverId, boxIds)
					.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onInviteResponse, this::onInviteError);
			// Dismissing the loading dialog cancels the request; the subscription is also handed
			// to addSubscription.
			getLoadingDialog().showLoading(getString(R.string.committing),
					LoadingStyles.of(2),
					dialog -> SubscriptionUtil.cancelSubscription(subscription));
			addSubscription(subscription);
		} else {
			notifyAndFinish();
		}
	}

	void onInviteResponse(BaseRsp result) {
		// Only code 200 counts as success; on any other code the page stays open so the user can
		// try again.
		if (result.code == 200) {
            // onInviteSuccess already finishes the page, so the dialog is hidden and the second
            // toast is shown while the page closes.
            onInviteSuccess();
			getLoadingDialog().hide();
            ToastUtils.showToast(getString(R.string.invite_friend_success));
		} else {
            ToastUtils.showToast(getString(R.string.invite_friend_fail));
			getLoadingDialog().hide();
		}
	}

	void onInviteError(Throwable e) {
		e.printStackTrace();
        ToastUtils.showToast(getString(R.string.invite_friend_fail));
		getLoadingDialog().hide();
	}

	private void notifyAndFinish() {
		FriendEvents.FriendServerChanged friendChangedEvent = new FriendEvents.FriendServerChanged();
		EventBusHelper.post(friendChangedEvent);
		finish();
	}

	private class FinishButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				notifyAndFinish();
				break;
			case R.id.finish_btn:
				submitInvite();
				break;
			default:
				break;
			}
		}

	}

}
