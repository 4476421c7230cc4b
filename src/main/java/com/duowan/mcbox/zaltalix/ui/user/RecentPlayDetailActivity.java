/*
 * Shows the players of one past game room in a list, where each row lets the user add that player
 * as a friend, open their profile, or report them from a popup menu. onCreate reads the room id
 * and name from the launching intent, binds the title and back button, then subscribes to the room
 * manager's member stream and hands each emitted list to a new adapter. Reporting zips two
 * requests, the sender's remaining report count and whether this sender already reported the
 * target, and opens a dialog only when quota remains and no earlier report exists. Friend requests
 * go to the server API, and the server's answer or error code becomes a toast. All subscriptions
 * are registered through addSubscription from the base activity.
 */
package com.duowan.mcbox.zaltalix.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.ui.dialog.ReportDialog;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.GameMember;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.report.model.CheckReport;
import com.duowan.zaltalix.core.report.model.RestCount;
import com.duowan.mconline.core.room.RoomManager;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 最近游戏详情
 */
public class RecentPlayDetailActivity extends BaseActivity {
    private ListView listView = null;
    private TextView titleView = null;
    private Button backButton = null;
    /**
     * Keeps the last report dialog so that a new one can first dismiss a previous one that is
     * still showing.
     */
    private ReportDialog reportDialog = null;

    private RoomManager roomManager = RoomManager.getInstance();

    //传递参数
    private String roomId = "";
    /**
     * Both defaults are replaced in onCreate by the "roomId" and "roomName" extras, which are null
     * when the intent lacks them.
     */
    private String roomName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_play_detail);

        Intent i = getIntent();
        this.roomId = i.getStringExtra("roomId");
        this.roomName = i.getStringExtra("roomName");

        // Views must be bound before loadMembers, because showMembers sets its adapter on
        // listView.
        initViews();
        loadMembers();
    }

    private void loadMembers() {
        // The error handler is empty, so a failed request leaves the list without an adapter and
        // shows no message.
        addSubscription(roomManager.getRoomMembers(roomId).subscribe(
                this::showMembers,
                throwable -> {
                }));
    }

    private void showMembers(List<GameMember> members) {
        // A fresh adapter is built for each emission and replaces the previous one; the adapter
        // keeps the given list reference rather than a copy.
        RecentPlayAdapter adapter = new RecentPlayAdapter(this, members);

        listView.setAdapter(adapter);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        titleView = (TextView) findViewById(R.id.title_tv);
        backButton = (Button) findViewById(R.id.back_btn);

        backButton.setOnClickListener(new BackClickListener());

        titleView.setText(roomName);
    }

    private void reportUser(final int userId) {
        // The logged-in account's user id is the sender for both report queries below.
        long senderId = AccountManager.getInstance().getUserId();

        // Only positive ids are queried; zip waits for both requests and pairs the RestCount with
        // the CheckReport, and the pair is observed on the main thread because handleReportCheck
        // shows toasts or a dialog.
        if (userId > 0) {
            //检查可以举报的数量
            addSubscription(Observable.zip(ReportRequests.getRestCount(senderId),
                    ReportRequests.checkReport(senderId, userId),
                    (restCount, checkReport) -> Pair.of(restCount, checkReport))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(counts -> handleReportCheck(userId, counts), RecentPlayDetailActivity::onReportError));
        } else {
            ToastUtils.showTip(R.string.player_info_get_fail);
        }

    }

    /**
     * Receives the zipped pair on the main thread; the int id is widened to long for
     * showReportDialog.
     */
    void handleReportCheck(int beReportedId, Pair<RestCount, CheckReport> counts) {
        showReportDialog(beReportedId, counts);
    }

    private static void onReportError(Throwable e) {
        com.c.a.d_2.e("举报: " + e);
        ToastUtils.showTip(R.string.report_error_tip);
    }

    /**
     * Checks run in order, so quota comes first: with data.left equal to 0 the quota tip shows
     * even when checked is also true.
     */
    private void showReportDialog(long beReportedId, Pair<RestCount, CheckReport> counts) {
        RestCount restCount = counts.getLeft();
        CheckReport checkReport = counts.getRight();
        if (restCount.data.left <= 0) {
            ToastUtils.showTip(R.string.fully_use_report_count);
        } else if (checkReport.data.checked) {
            ToastUtils.showTip(R.string.has_reported_this_one);
        } else {
            // The old dialog is dismissed before the field is overwritten, since afterwards no
            // reference to it would remain.
            if (null != reportDialog && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
            reportDialog = new ReportDialog(this);
            reportDialog.setReportedUserId(beReportedId);
            // The count passed here is the same value checked above, so it is at least 1.
            reportDialog.setLeftCount(restCount.data.left);
            reportDialog.show();

            reportDialog.setOnDismissListener(dialog -> {
            });
        }
    }

    private void addFriend(String avatarUrl, int userId, String uName) {
        addSubscription(ServerApi.applyFriend(AccountManager.getInstance().getUserInfo().getAvatarUrl(), userId, AccountManager.getInstance().getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RecentPlayDetailActivity::onApplyFriendResult, RecentPlayDetailActivity::onApplyFriendError));
    }

    private static void onApplyFriendResult(ApplyFriendRsp rsp) {
        // isFriend being true means the two were already friends, so a different toast is shown
        // than for a newly sent request.
        if (rsp.isFriend) {
            ToastUtils.showToast(R.string.friend_req_is_your_friend_tip);
        } else {
            ToastUtils.showToast(R.string.friend_req_success_tip);
        }
    }

    private static void onApplyFriendError(Throwable e) {
        // Any code other than the two listed falls back to the generic failure tip.
        int errorCode = ApiErrorParser.getErrorCode(e);
        // 1102: 对方好友申请已达上限, 1103: 自己好友申请已达上限
        if (errorCode == 1102) {
            ToastUtils.showToast(R.string.friend_applied_ceiling_other_tip);
        } else if (errorCode == 1103) {
            ToastUtils.showToast(R.string.friend_applied_ceiling_self_tip);
        } else {
            ToastUtils.showToast(R.string.friend_req_fail_tip);
        }
    }

    /**
     * Binds GameMember rows; a null list yields zero rows, while getItem and getView assume a
     * non-null list, as they are only called for positions below the count.
     */
    class RecentPlayAdapter extends BaseAdapter {
        private Context context = null;
        private List<GameMember> members = null;
        /**
         * Holds the screen width after pxToDp, used later to place the player menu popup
         * horizontally.
         */
        private int itemWidth = 0;

        RecentPlayAdapter(Context cxt, List<GameMember> mbs) {
            context = cxt;
            members = mbs;

            // 获取分辨率
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The default display's pixel width is read once per adapter, when the adapter is
            // constructed.
            int width = wm.getDefaultDisplay().getWidth();
            itemWidth = DisplayUtils.pxToDp(context, width);
        }

        @Override
        public int getCount() {
            return null == members ? 0 : members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final GameMember member = members.get(i);

            ViewHolder holder;
            // Rows are inflated once and their child lookups cached in the tag; a recycled row
            // reuses its holder, so each condition below sets the view in both branches to avoid
            // showing the previous player's state.
            if (null == view) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_recent_player, null);
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar_icon);
                holder.nameView = (TextView) view.findViewById(R.id.name_tv);
                holder.menuView = (ImageView) view.findViewById(R.id.menu_btn);
                holder.friendButton = (Button) view.findViewById(R.id.make_friend_btn);
                holder.hostTipView = (TextView) view.findViewById(R.id.host_tip_view);
                holder.mainLayer = (FrameLayout) view.findViewById(R.id.main_layer);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Picasso loads asynchronously with a circle crop, showing the default avatar while
            // loading and on failure.
            if (!StringUtils.isEmpty(member.getAvatarUrl())) {
                Picasso.with(context)
                        .load(member.getAvatarUrl())
                        .transform(new CircleTransform(0.0f))
                        .placeholder(R.drawable.avatar_default_green)
                        .error(R.drawable.avatar_default_green)
                        .into(holder.avatarView);
            } else {
                // 复用的条目不保留上一个玩家的头像
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.avatar_default_green);
            }

            // The host tag appears only when the flag equals exactly 1.
            if (member.getIsHost() == 1) {
                holder.hostTipView.setVisibility(View.VISIBLE);
            } else {
                holder.hostTipView.setVisibility(View.GONE);
            }

            // The current user's own row hides the friend and menu buttons, so they can't befriend
            // or report themselves.
            if (member.getBoxId() == AccountManager.getInstance().getBoxId()) {
                holder.friendButton.setVisibility(View.GONE);
                holder.menuView.setVisibility(View.GONE);
            } else {
                holder.friendButton.setVisibility(View.VISIBLE);
                holder.menuView.setVisibility(View.VISIBLE);
            }

            // Non-friends get an enabled green button; existing friends get a disabled grey one
            // labelled as a friend.
            if (FriendManager.getInstance().getFriend((int) member.getBoxId()) == null) {
                holder.friendButton.setText("加好友");
                holder.friendButton.setEnabled(true);
                holder.friendButton.setBackgroundResource(R.drawable.corner_radius5_green_selector);
            } else {
                holder.friendButton.setText("好友");
                holder.friendButton.setEnabled(false);
                holder.friendButton.setVisibility(View.VISIBLE);
                holder.friendButton.setBackgroundResource(R.drawable.corner_radius5_dark_grey_selector);
            }

            holder.nameView.setText(member.getPlayerName());
            // Listeners are reassigned on every bind so that a recycled row acts on the member it
            // now shows, captured by each lambda.
            holder.menuView.setOnClickListener(v -> onMenuClicked(holder, member, v));
            holder.friendButton.setOnClickListener(v -> onMakeFriendClicked(member, v));
            holder.avatarView.setOnClickListener(v -> onAvatarClicked(member, v));

            return view;
        }

        void onMenuClicked(ViewHolder holder, GameMember member, View view) {
            showPlayerMenu(holder.mainLayer, holder.menuView, member);
        }

        void onMakeFriendClicked(GameMember member, View view) {
            // The block check uses the current user's own box id, not the target's; when blocked,
            // a tip replaces the request.
            if (FriendUtil.isFriendRequestBlocked((int) AccountManager.getInstance().getBoxId())) {
                ToastUtils.showMessage(getString(R.string.make_friend_tip));
            } else {
                addFriend(member.getAvatarUrl(), (int) member.getBoxId(), member.getPlayerName());
            }
        }

        void onAvatarClicked(GameMember member, View view) {
            Intent intent = new Intent(context, UserInfoPageActivity.class);
            // The profile screen receives the box id as an int under "user_box_id".
            intent.putExtra("user_box_id", (int) member.getBoxId());
            context.startActivity(intent);
        }


        private void showPlayerMenu(View parent, ImageView menuBtn, final GameMember member) {
            // The arrow shows its pressed image while the popup is open; the dismiss listener
            // below restores it.
            menuBtn.setImageResource(R.drawable.arrow_bottom_p);

            View contentView = LayoutInflater.from(context).inflate(R.layout.item_player_menu, null);
            PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable with a non-null background lets a tap outside
            // or the back key close the popup.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // For example, itemWidth 360 gives an x offset of dpToPx(264) and a y offset of
            // dpToPx(-24), pulling the popup up over the row.
            popupWindow.showAsDropDown(parent, DisplayUtils.dpToPx(context, itemWidth - 96), DisplayUtils.dpToPx(context, -24));

            popupWindow.setOnDismissListener(() -> menuBtn.setImageResource(R.drawable.arrow_bottom_n));

            RelativeLayout reportBtn = (RelativeLayout) contentView.findViewById(R.id.report_btn);
            // Clicking the report entry reports this row's member through reportUser.
            reportBtn.setOnClickListener(v -> onReportClicked(member, popupWindow, v));
        }

        void onReportClicked(GameMember member, PopupWindow popup, View view) {
            reportUser((int) member.getBoxId());
            // The popup closes right after the asynchronous report check starts, so any dialog or
            // tip appears after the menu is gone.
            popup.dismiss();
        }

        /**
         * Caches the child views of one inflated row.
         */
        class ViewHolder {
            ImageView avatarView;
            TextView nameView;
            ImageView menuView;
            Button friendButton;
            TextView hostTipView;
            FrameLayout mainLayer;
        }
    }

    /**
     * Switches on the clicked view's id; only back_btn is handled and finishes the activity, other
     * ids do nothing.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
            }
        }
    }
}
