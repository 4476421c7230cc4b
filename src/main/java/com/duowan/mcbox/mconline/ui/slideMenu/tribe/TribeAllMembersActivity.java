/*
 * Lists the members of one tribe, chosen by the groupId intent extra, with a search bar that
 * filters them. onCreate binds views, wires listeners, registers with the event bus, builds an
 * ObjectRepository for the group and runs a first search with the bar's current keyword. Each
 * search observes the repository result on the main thread and hands it to showMembers, which
 * converts it and passes it to MemberAdapter. The adapter sorts members by role and renders name,
 * avatar, role badge and a friend button for each row. A BeOutGroup event routes to
 * BoxDetailLauncher.handleKicked, and onDestroy releases the repository.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoDetailActivity;
import com.duowan.mcbox.mconline.view.SearchBar;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mconline.core.util.ToastUtils;
import com.i.a.a.c_2;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import com.duowan.zaltalix.core.probe.StatReporter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TribeAllMembersActivity extends BaseActivity {
	private Button cancelButton;
	private TextView titleView;
	private ListView membersList;
	private LoadingLayout loadingLayout;
	private Button retryButton;
	/**
	 * Created in onCreate for groupId and released in onDestroy; every search and member
	 * conversion goes through it.
	 */
	private ObjectRepository memberSource;
	private SearchBar searchView;

	/**
	 * Read from the groupId extra, defaulting to 0 when absent, and sent as the label of each
	 * search stat event.
	 */
	private long groupId;

	private MemberAdapter adapter;

	private void onBackClicked(View v) {
		finish();
	}

	/**
	 * Only a non-empty result reaches the adapter, so when a search finds nothing the adapter
	 * keeps the rows it already holds.
	 */
	private void showMembers(List<TribeMember> members) {
		if (members.size() == 0) {
			loadingLayout.a();
		} else {
			loadingLayout.d();
			adapter.setMembers(memberSource.toMembers((Iterable) members));
		}
	}

	/**
	 * The keyType argument is ignored; the keyword is read back from the search bar.
	 */
	private void onSearchTriggered(String keyType) {
		searchMembers(searchView.getKeyword());
	}

	class MemberAdapter extends com.i.a.a.a_2<TribeMember> {
		public MemberAdapter(Context context, int layoutResId) {
			super(context, layoutResId, new ArrayList<TribeMember>());
		}

		@Override
		protected void a(c_2 helper, TribeMember member, int pos) {
			helper.a(R.id.tv_name, member.getNickName());

			ImageView iconImageView = (ImageView) helper.a(R.id.iv_icon);
			if (!StringUtils.isEmpty(member.getAvatarUrl())) {
				Picasso.with(b).load(member.getAvatarUrl()).transform(new CircleTransform(0.0F)).into(iconImageView);
			}
			iconImageView.setOnClickListener(v -> openUserDetail(member, v));

			if (member.getIdentity() == 0) { // tribe master
				helper.a(R.id.iv_identity, R.drawable.corner_mark_master);
				helper.a(R.id.iv_identity, true);
			} else if (member.getIdentity() == 2) { // tribe manager
				helper.a(R.id.iv_identity, R.drawable.corner_mark_manager);
				helper.a(R.id.iv_identity, true);
			} else {
				// Any identity other than 0 or 2 hides the badge view.
				helper.a(R.id.iv_identity, false);
			}

			Button requestFriendBtn = (Button) helper.a(R.id.bt_friend);
			// Checked in order: an existing friend gets a grey label with its click listener
			// cleared, the signed-in user's own row hides the button, and anyone else gets a green
			// button that sends a friend request.
			if (FriendManager.isFriend((int) member.getBoxId())) {
				requestFriendBtn.setVisibility(View.VISIBLE);
				requestFriendBtn.setBackgroundColor(Color.TRANSPARENT);
				requestFriendBtn.setTextColor(getResources().getColor(R.color.gray));
				requestFriendBtn.setText(b.getString(R.string.friend_base));
				requestFriendBtn.setOnClickListener(null);
			} else if (AccountManager.getInstance().getBoxId() == member.getBoxId()) {
				requestFriendBtn.setVisibility(View.GONE);
			} else {
				requestFriendBtn.setVisibility(View.VISIBLE);
				requestFriendBtn.setBackgroundResource(R.drawable.green_btn_select);
				requestFriendBtn.setTextColor(Color.WHITE);
				requestFriendBtn.setText(b.getString(R.string.request_add_friend_text));

				requestFriendBtn.setOnClickListener(v -> requestAddFriend(member, v));
			}
		}

		private void openUserDetail(TribeMember member, View v) {
			Intent intent = new Intent(b, UserInfoDetailActivity.class);
			// The box id is narrowed to int for the extra, the same narrowing used for the
			// FriendManager.isFriend check.
			intent.putExtra("user_box_id", (int) member.getBoxId());
			intent.putExtra("self_not_exit", true);
			TribeAllMembersActivity.this.startActivity(intent);
		}

		private void requestAddFriend(TribeMember member, View v) {
			// Sends the request with the current account token through the outer activity's
			// addSubscription; success and error go to the static handlers below, which only show
			// toasts.
			TribeAllMembersActivity.this.addSubscription(ApiClient.applyFriend(member.getBoxId(), AccountManager.getInstance().getToken(),
					MemberAdapter::showFriendRequestResult, MemberAdapter::showFriendRequestError));
		}

		static void showFriendRequestResult(ApplyFriendRsp rsp) {
			if (rsp.isFriend) {
				ToastUtils.show(R.string.friend_req_is_your_friend_tip);
			} else {
				ToastUtils.show(R.string.friend_req_success_tip);
			}
		}

		static void showFriendRequestError(Integer error, String errorMsg) {
			// Code 1102 shows friend_applied_ceiling_other_tip and 1103 shows
			// friend_applied_ceiling_self_tip; every other code falls back to friend_req_fail_tip.
			if (error == 1102) {
				ToastUtils.show(R.string.friend_applied_ceiling_other_tip);
			} else if (error == 1103) {
				ToastUtils.show(R.string.friend_applied_ceiling_self_tip);
			} else {
				ToastUtils.show(R.string.friend_req_fail_tip);
			}
		}

		/**
		 * Maps identity to a sort rank: 0 gives 3, 2 gives 2, 1 gives 1 and any other value gives
		 * 0, so masters rank above managers, who rank above identity 1.
		 */
		private int roleRank(TribeMember member) {
			int role = 0;
			if (member.getIdentity() == 0) {
				role = 3;
			} else if (member.getIdentity() == 2) {
				role = 2;
			} else if (member.getIdentity() == 1) {
				role = 1;
			}

			return role;
		}

		/**
		 * A higher rank sorts first: a master (3) against a manager (2) returns -1, so the master
		 * comes first. Equal ranks return 0, and because Collections.sort is stable, members of
		 * the same role keep their repository order.
		 */
		private int compareByRole(TribeMember m1, TribeMember m2) {
			int result = 0;

			int r1 = roleRank(m1);
			int r2 = roleRank(m2);

			if (r1 > r2) {
				result = -1;
			} else if (r1 == r2) {
				result = 0;
			} else if (r1 < r2) {
				result = 1;
			}

			return result;
		}

		private void sortMembers() {
			Comparator<TribeMember> compartor = this::compareByRole;
			Collections.sort(c, compartor);
		}

		/**
		 * Stores the given list itself rather than a copy and sorts it in place, so the caller's
		 * list is reordered too.
		 */
		public void setMembers(List<TribeMember> members) {
			this.c = members;
			sortMembers();
			notifyDataSetChanged();
		}
	}

	private void onLoadError(Throwable e) {
		e.printStackTrace();
		// The list contents are left as they were when a load fails.
		loadingLayout.b();
	}

	private void searchMembers(String keyword) {
		loadingLayout.c();
		// Results are observed on the main thread because showMembers touches views.
		addSubscription(memberSource.search(keyword).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showMembers, this::onLoadError));

		// One stat event carrying the group id is sent per search, whether the search succeeds or
		// fails.
		StatReporter.onEvent("tribe_member_search", String.valueOf(groupId));
	}

	private void initList() {
		titleView.setText(R.string.all_members);
		adapter = new MemberAdapter(this, R.layout.item_all_member);
		membersList.setAdapter(adapter);
		// The first search uses whatever keyword the bar holds at start, which loads the initial
		// member list.
		searchMembers(searchView.getKeyword());
	}

	private void initListeners() {
		cancelButton.setOnClickListener(this::onBackClicked);
		searchView.setOnSearchListener(this::onSearchTriggered);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BeOutGroup event) {
		String tribeName = getIntent().getStringExtra("tribeName");
		if (tribeName == null) {
			// Falls back to the group id as text when the tribeName extra is missing.
			tribeName = String.valueOf(event.groupId);
		}

		BoxDetailLauncher.handleKicked(this, event.groupId, tribeName, event);
	}

	private void bindViews() {
		setContentView(R.layout.activity_tribe_all_member);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		titleView = (TextView) findViewById(R.id.title);
		membersList = (ListView) findViewById(R.id.lv_members);
		membersList.setDividerHeight(1);

		loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading_view);
		retryButton = (Button) loadingLayout.findViewById(R.id.btn_error_retry);
		searchView = new SearchBar();
		searchView.init(this).setHint(getString(R.string.search_tribe_member_hint));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		initListeners();

		// Registration lets onEventMainThread receive BeOutGroup events on the main thread.
		EventBusHelper.register(this);

		Intent intent = getIntent();
		groupId = intent.getLongExtra("groupId", 0);
		// memberSource must exist before initList, because its first search uses it.
		memberSource = ObjectRepository.forGroup(groupId);
		initList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		memberSource.release();
	}
}
