/*
 * Shows another user's profile for the box id passed in the intent: basic details, room-hosting
 * and room-joining statistics, likes with a rank percentage, a medal strip, and friend actions.
 * onCreate reads the intent, binds views, shows the cached remark, wires clicks, starts the
 * user-detail, game-data and likes requests, and starts the medal request. Each result arrives on
 * the main thread and is written into views. Only the user-detail request switches between the
 * content panel and the error panel, whose refresh button reissues those three requests. Remark
 * edits come back through an EventBus event, so the activity is registered on the bus from
 * onCreate until onDestroy.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.MedalGridAdapter;
import com.duowan.mcbox.mconline.ui.home.HomeState;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.view.RoundProgressBar;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserGameDataInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.medal.MedalService;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.RemarkDialog;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.commons.lang3.tuple.Pair;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户详情页面
 */
public class UserInfoPageActivity extends BaseActivity {

    private RoundProgressBar ownerRateBar;// 房主进度条
    private RoundProgressBar playerRateBar;// 玩家进度条

    private TextView openTimeText;// 开房平均时长
    private TextView openCountText;// 开房次数
    private TextView joinTimeText;// 打开房平均时长
    private TextView joinCountText;// 加入房间次数
    private TextView likeText;// 被赞
    private TextView likePercentText;// 超越多少玩家
    private View playerDetailRect;// 详情
    private View avatarBg;// 头像背景
    private ImageView avatarImage;// 头像
    private TextView userNameText;// 用户名称
    private ImageView genderImage;
    private TextView allMedalButton;// 所有勋章
    private ImageView backButton;
    private Button addFriendButton;// 申请好友按钮
    private ImageButton deleteFriendMenu;// 删除好友菜单
    private LinearLayout remarkLayout;// 备注布局
    private TextView remarkText;// 备注文本
    private View errorTipRect;
    private View progressBar;

    private FriendInfo friendInfo;
    /**
     * Viewed user's id from the "user_box_id" extra, or 0 when absent; it keys every server
     * request, the friend cache lookups and the own-profile check.
     */
    private long boxId = 0;
    /**
     * Set whenever the "start_by_friend" extra is present, whatever its value; updateActionButtons
     * then treats the user as a friend.
     */
    private boolean startByFriend = false;// startByFriend不为空表示从我的好友界面跳转过来
    private GridView medalGridView = null;
    /**
     * Last non-null list delivered by the medal service; showMedalGrid picks from it.
     */
    private List<MedalInfo> medals = null;
    private ImageView likeIcon = null;
    /**
     * Created in loadMedals and released in onDestroy.
     */
    private MedalService medalLoader = null;

    /**
     * One listener shared by every clickable view; handleClick dispatches on the view id.
     */
    private View.OnClickListener clickListener = this::handleClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntent must fill boxId before bindViews prints it and showRemark
        // looks it up, and views must be bound before showRemark and setListeners write to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_page);
        StatReporter.onEvent("detail_page_other");
        readIntent();
        bindViews();
        showRemark();
        setListeners();
        loadMedals();
        EventBusHelper.register(this);
    }

    /**
     * Requests medals for boxId narrowed to int; errors are swallowed, so on failure the grid and
     * like icon keep their layout defaults.
     */
    private void loadMedals() {
        medalLoader = MedalService.create(this);
        addSubscription(MedalService.requestMedals(this, (int) boxId, medalLoader, this::setMedals, throwable -> {
        }));
    }

    /**
     * A null delivery is ignored so the previously shown medals stay.
     */
    void setMedals(List medals) {
        if (medals == null) {
            return;
        }
        this.medals = medals;
        showMedalGrid();
    }

    /**
     * Fills at most four grid slots: earned medals first in list order, then unearned ones.
     * Example: six medals with only the 2nd and 5th earned gives 2nd, 5th, 1st, 3rd.
     */
    private void showMedalGrid() {
        if (medals == null || medals.size() == 0) {
            return;
        }
        List<MedalInfo> t = new ArrayList<>();
        t.clear();
        for (int i = 0; i < medals.size(); i++) {
            // The medal with id 4 also drives the separate like icon, checked for every medal
            // regardless of the four-slot limit: its icon URL when earned, the default drawable
            // otherwise, with BoxDetailLauncher marking the state.
            if (medals.get(i).getId()==4) {
                if(medals.get(i).state) {
                    String url = FriendUtil.getMedalIconUrl(medals.get(i));
                    Picasso.with(this).load(url).resize(73, 74).placeholder(R.drawable.medal_default).error(R.drawable.medal_default).into(likeIcon);
                    BoxDetailLauncher.setMedalState(likeIcon, true);
                }else{
                    Picasso.with(this).load(R.drawable.medal_default).resize(73, 74).placeholder(R.drawable.medal_default).error(R.drawable.medal_default).into(likeIcon);
                    BoxDetailLauncher.setMedalState(likeIcon, false);
                }
            }
            if (medals.get(i).state && t.size() < 4) {
                t.add(medals.get(i));
            }
        }
        // The second pass runs only when fewer than four earned medals were found.
        if (t.size() < 4) {
            for (int i = 0; i < medals.size(); i++) {
                if (!medals.get(i).state && t.size() < 4) {
                    t.add(medals.get(i));
                }
            }
        }
        MedalGridAdapter adapter = new MedalGridAdapter(this, t);
        medalGridView.setAdapter(adapter);
    }

    private void showRemark() {
        // friendInfo stays null when the cache has no friend with this id; the remark dialog and
        // delete confirmation read it later.
        friendInfo = FriendManager.getFriend((int) boxId);
        if (friendInfo == null || TextUtils.isEmpty(friendInfo.getRemark())) {
            remarkText.setText("备注：未添加");
        } else {
            remarkText.setText("备注：" + friendInfo.getRemark());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to the
        // destroyed activity.
        EventBusHelper.unregister(this);
        medalLoader.release();
    }

    private void readIntent() {
        // Read as an int and widened to long; a missing extra gives 0.
        boxId = getIntent().getIntExtra("user_box_id", 0);
        if (getIntent().hasExtra("start_by_friend")) {
            startByFriend = true;
        }
    }

    private void bindViews() {
        // Both rings start at 0 progress with the same text size, text colour and ring width
        // converted from dp; only the progress colour differs.
        ownerRateBar = (RoundProgressBar) findViewById(R.id.rat_bar1);
        ownerRateBar.setProgress(0);
        ownerRateBar.setTextSize(FriendUtil.dp2px(this, 15));
        ownerRateBar.setTextColor(Color.parseColor("#333333"));
        ownerRateBar.setCricleColor(Color.parseColor("#dbdbdb"));
        ownerRateBar.setCricleProgressColor(Color.parseColor("#70a22f"));
        ownerRateBar.setRoundWidth(FriendUtil.dp2px(this, 8));

        playerRateBar = (RoundProgressBar) findViewById(R.id.rat_bar2);
        playerRateBar.setProgress(0);
        playerRateBar.setTextSize(FriendUtil.dp2px(this, 15));
        playerRateBar.setCricleColor(Color.parseColor("#dbdbdb"));
        playerRateBar.setTextColor(Color.parseColor("#333333"));
        playerRateBar.setCricleProgressColor(Color.parseColor("#f75253"));
        playerRateBar.setRoundWidth(FriendUtil.dp2px(this, 8));

        likeIcon = (ImageView) findViewById(R.id.zan_icon);
        likeText = (TextView) findViewById(R.id.zan_tv);
        likePercentText = (TextView) findViewById(R.id.zan_percent_tv);
        openTimeText = (TextView) findViewById(R.id.open_time_tv);
        openCountText = (TextView) findViewById(R.id.open_count_tv);
        joinTimeText = (TextView) findViewById(R.id.join_time_tv);
        joinCountText = (TextView) findViewById(R.id.join_count_tv);
        allMedalButton = (TextView) findViewById(R.id.all_medal_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        medalGridView = (GridView) findViewById(R.id.medal_grid_view);
        playerDetailRect = findViewById(R.id.player_detail_rect);

        avatarBg = findViewById(R.id.avatar_bg);
        avatarImage = (ImageView) findViewById(R.id.user_avatar_iv);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        genderImage = (ImageView) findViewById(R.id.user_gender_tv);
        addFriendButton = (Button) findViewById(R.id.add_friend_btn);
        deleteFriendMenu = (ImageButton) findViewById(R.id.delete_friend_menu);
        TextView userBoxIdText = (TextView) findViewById(R.id.user_box_id_tv);
        userBoxIdText.setText(String.format(getString(R.string.user_info_boxid_format), boxId));
        remarkLayout = (LinearLayout) findViewById(R.id.remark_ll);
        remarkText = (TextView) findViewById(R.id.remark);
        errorTipRect = findViewById(R.id.error_tip_rect);
        ((TextView) findViewById(R.id.error_tip_desc)).setText(R.string.get_user_detail_failure_txt);
        // The error panel's refresh button shares the click listener; handleClick reloads the data
        // for it.
        findViewById(R.id.error_tip_refresh_btn).setOnClickListener(clickListener);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void setListeners() {
        allMedalButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        addFriendButton.setOnClickListener(clickListener);
        deleteFriendMenu.setOnClickListener(clickListener);
        remarkLayout.setOnClickListener(clickListener);
        // Besides wiring clicks, this starts the three server loads, so calling it again would
        // send the requests again.
        loadUserDetail();
        loadGameData();
        loadLikes();
    }

    private void loadUserDetail() {
        // Success shows the content panel and binds the details; failure shows the error panel.
        // This is the only load that changes panel visibility.
        addSubscription(ServerApi.getUserDetail(boxId, 0).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onUserDetailLoaded,
                this::onUserDetailError));
    }

    void onUserDetailLoaded(GetUserDetailRsp result) {
        showContentView();
        bindUserDetail(result);
    }

    void onUserDetailError(Throwable e) {
        showErrorView();
    }

    private void loadGameData() {
        // Failures are only logged, so the statistics keep their initial values.
        addSubscription(ServerApi.getGameData(boxId).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showPlayerData,
                UserInfoPageActivity::logGameDataError));
    }

    void showPlayerData(GetUserDetailRsp rsp) {
        showGameData(rsp.playerData);
    }

    static void logGameDataError(Throwable e) {
        // Logs the error code that ApiErrorParser extracts from the throwable.
        com.c.a.d_2.e("====> requestGameData err: %s", Integer.valueOf(ApiErrorParser.getErrorCode(e)));
    }

    /**
     * Each section is skipped when its entity is null.
     */
    private void showGameData(UserGameDataInfo userGameDataInfo) {
        UserGameDataInfo.OwnerEntity ownerData = userGameDataInfo.owner;
        UserGameDataInfo.PlayerEntity playerData = userGameDataInfo.player;
        if (ownerData != null) {
            openCountText.setText(formatRoomTimes(ownerData.roomTimes));
            // Averages divide total seconds by a count, with a count of 0 or less replaced by 1 to
            // avoid dividing by zero. Example: 7300 seconds over 2 rooms gives 3650, shown as
            // "1小时00分50秒".
            int roomTimes = ownerData.roomTimes > 0 ? ownerData.roomTimes : 1;
            openTimeText.setText(formatDuration(ownerData.roomSecs / roomTimes));
            ownerRateBar.setProgress(ownerData.successRate);
        }
        if (playerData != null) {
            joinCountText.setText(formatJoinTimes(playerData.totalJoinRoom));
            // The player average divides by successful joins, while the count shown is total join
            // attempts.
            int joinTimes = playerData.successJoinRoom > 0 ? playerData.successJoinRoom : 1;
            joinTimeText.setText(formatDuration(playerData.roomSecs / joinTimes));
            playerRateBar.setProgress(playerData.successRate);
        }
    }

    /**
     * Zips the likes response with ReportRequests.request(boxId), so showLikes runs only after
     * both emit. The likes side is a hand-made observable that stores its subscriber in subject
     * when the zip subscribes. The separate getLikedHomeOwner request then pushes its result or
     * error into that subscriber. Errors on the zipped stream are ignored.
     */
    private void loadLikes() {
        // holds the subscriber of the likes observable until the request delivers its result
        final MutableObject subject = new
                MutableObject<>();
        Observable.zip(Observable.create(new Observable.OnSubscribe<LikedHomeOwnerRsq>
                () {
            @Override
            public void call(Subscriber<? super LikedHomeOwnerRsq>
                                     subscriber) {
                subject.setValue(subscriber);
            }
        }), ReportRequests.request(boxId), (likes, report) -> Pair.of(likes, report))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLikes, throwable -> {
                });
        // Started only after the zip has subscribed, so subject already holds the subscriber when
        // the response arrives.
        addSubscription(ServerApi2.getLikedHomeOwner((int) boxId).observeOn(AndroidSchedulers.mainThread()).subscribe(rsq -> deliverLikes(subject, rsq),
                e -> deliverLikesError(subject, e)));
    }

    /**
     * Only the likes half of the pair is used: the like count with a "赞" suffix and the rank as a
     * percentage.
     */
    void showLikes(Pair result) {
        LikedHomeOwnerRsq rsq = (LikedHomeOwnerRsq) result.getLeft();
        likeText.setText(rsq.like + "赞");
        likePercentText.setText(rsq.rank + "%");
    }

    /**
     * Emits the single response and then completes, so the zip can pair it and finish.
     */
    static void deliverLikes(MutableObject subject, LikedHomeOwnerRsq rsq) {
        ((Subscriber) subject.getValue()).onNext(rsq);
        ((Subscriber) subject.getValue()).onCompleted();
    }

    /**
     * Forwards the failure into the zip, whose error handler ignores it.
     */
    static void deliverLikesError(MutableObject subject, Throwable e) {
        ((Subscriber) subject.getValue()).onError(e);
    }

    @Override
    public void finish() {
        // Cleared on every finish path, including the back button and a successful friend
        // deletion.
        HomeState.userPageShowing = false;
        super.finish();
    }

    /**
     * Popup with the delete-friend entry, anchored below the menu button and shifted 45dp left and
     * 15dp up. Setting a background drawable together with outside-touchable lets a touch outside
     * the popup dismiss it.
     */
    private void showDeleteMenu() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.delete_friend_pop_layer, null);
        PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(deleteFriendMenu, DisplayUtils.dpToPx(this, -45), DisplayUtils.dpToPx(this, -15));
        RelativeLayout deleteFriendButton = (RelativeLayout) popupView.findViewById(R.id.delete_friend_btn);
        deleteFriendButton.setOnClickListener(v -> onDeleteMenuConfirmed(pop, v));
    }

    /**
     * Opens the confirmation dialog, then dismisses the popup.
     */
    void onDeleteMenuConfirmed(PopupWindow pop, View v) {
        showDeleteConfirmDialog();
        pop.dismiss();
    }

    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_friend_btn:
                applyFriend();
                break;
            case R.id.delete_friend_menu:
                showDeleteMenu();
                break;
            case R.id.remark_ll:
                showRemarkDialog();
                break;
            case R.id.all_medal_btn:
                StatReporter.onEvent("my_info_medal_page");
                Intent intent = new Intent(this, MedalActivity.class);
                // boxId is a long, so it is stored as a long extra.
                intent.putExtra("boxId", boxId);
                startActivity(intent);
                break;
            // Reissues the three server requests; the medal request is not repeated.
            case R.id.error_tip_refresh_btn:
                loadUserDetail();
                loadLikes();
                loadGameData();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current friendInfo, which may be null when the cache had no entry.
     */
    private void showRemarkDialog() {
        RemarkDialog remarkDialog = new RemarkDialog(this);
        remarkDialog.setFriendInfo(friendInfo);
        remarkDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemarkDialog.RemarkChangedEvent event) {
        //备注设置成功
        friendInfo = FriendManager.getFriend((int) boxId);
        if (friendInfo == null || TextUtils.isEmpty(friendInfo.getRemark())) {
            remarkText.setText("备注：未添加");
        } else {
            remarkText.setText("备注：" + friendInfo.getRemark());
        }
    }

    private void showDeleteConfirmDialog() {
        // Does nothing when the friend cache had no entry for this box id.
        if (friendInfo != null) {
            new DialogBuilder(this)
                    .setType(0).setTitle(getString(R.string.delete_my_friend_confirm_title))
                    .setMessage(getString(R.string.delete_my_friend_confirm_desc))
                    .setConfirmText(getString(R.string.confirm_base))
                    .setOnConfirmListener(this::deleteFriend).show();
        }
    }

    void deleteFriend() {
        // The statistics event is sent before the request, so it counts attempts, including failed
        // ones.
        reportDeleteFriend();
        // Uses the relation id and box id from the cached friendInfo, not boxId.
        addSubscription(ServerApi.deleteFriend(friendInfo.getRelationId(), friendInfo.getBoxId()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFriendDeleted, UserInfoPageActivity::onDeleteFriendError));
    }

    /**
     * On success removes the friend from the local cache, notifies ImShareSender with the id as a
     * string, returns result code 2 to the caller and closes the page.
     */
    void onFriendDeleted(BaseRsp rsp) {
        FriendManager.getInstance().removeFriend(friendInfo.getBoxId()).execute();
        ImShareSender.onFriendRemoved(String.valueOf(friendInfo.getBoxId()));
        setResult(2);
        finish();
    }

    static void onDeleteFriendError(Throwable e) {
        // Prefers the error's own message and falls back to the generic failure tip.
        if (StringUtils.isNotEmpty(e.getMessage())) {
            ToastUtils.show(e.getMessage());
        } else {
            ToastUtils.showShort(R.string.delete_friend_fail_tip);
        }
    }

    private void reportDeleteFriend() {
        StatReporter.onEvent("delete_friend");
    }

    private void applyFriend() {
        // A logged-out user gets a toast and is sent to the login screen; no request is made.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ToastUtils.show(R.string.please_login_then_do_other_txt, 500);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The request carries the current user's avatar URL, the target box id and the session
            // token.
            String myAvatarUrl = AccountManager.getInstance().getUserInfo().getAvatarUrl();
            String token = AccountManager.getInstance().getToken();
            addSubscription(ServerApi.applyFriend(myAvatarUrl, boxId, token).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserInfoPageActivity::onApplyFriendSuccess, UserInfoPageActivity::onApplyFriendError));
        }
    }

    static void onApplyFriendSuccess(ApplyFriendRsp rsp) {
        // isFriend in the response selects the already-friends tip instead of the sent tip.
        if (rsp.isFriend) {
            ToastUtils.showShort(R.string.friend_req_is_your_friend_tip);
        } else {
            ToastUtils.showShort(R.string.friend_req_success_tip);
        }
    }

    static void onApplyFriendError(Throwable e) {
        int errorCode = ApiErrorParser.getErrorCode(e);
        // Error codes 1102 and 1103 each map to their own tip; any other code shows the generic
        // failure tip.
        if (errorCode == 1102) {
            ToastUtils.showShort(R.string.friend_applied_ceiling_other_tip);
        } else if (errorCode == 1103) {
            ToastUtils.showShort(R.string.friend_applied_ceiling_self_tip);
        } else {
            ToastUtils.showShort(R.string.friend_req_fail_tip);
        }
    }

    private void showErrorView() {
        progressBar.setVisibility(View.GONE);
        playerDetailRect.setVisibility(View.GONE);
        errorTipRect.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        progressBar.setVisibility(View.GONE);
        errorTipRect.setVisibility(View.GONE);
        playerDetailRect.setVisibility(View.VISIBLE);
    }

    private void bindUserDetail(GetUserDetailRsp result) {
        // Buttons are updated only after details load, so the login and friend state checked is
        // the state at that moment.
        updateActionButtons();
        // Sex 1 selects the male icon; any other value shows the female icon.
        int genderId = result.baseInfo.getSex() == 1 ? R.drawable.user_male : R.drawable.user_female;
        genderImage.setImageResource(genderId);
        // A user counts as VIP when the VIP period has not expired; the nickname style uses this,
        // and the avatar frame uses the VIP type.
        boolean isVip = !result.baseInfo.vipIsExpire();
        BoxDetailLauncher.loadAvatar(this, avatarBg, avatarImage,
                result.baseInfo.getAvatarUrl(), result.baseInfo.getVipType());
        BoxDetailLauncher.showNickName(this, userNameText,
                result.baseInfo.getNickName(), R.color.white, isVip);
    }

    private void updateActionButtons() {
        // Logged in and a friend (by intent flag or cache): hide add, show delete and remark.
        // Otherwise only the add button is made visible, and the other two keep their current
        // visibility.
        if (AccountManager.getInstance().isLoggedIn() && (startByFriend || FriendManager.isFriend((int) boxId))) {
            addFriendButton.setVisibility(View.GONE);
            deleteFriendMenu.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
        } else {
            addFriendButton.setVisibility(View.VISIBLE);
        }
        // Viewing one's own profile overrides the above and hides all three controls.
        if (AccountManager.getInstance().getAccount().getUserId() == boxId) {
            addFriendButton.setVisibility(View.GONE);
            deleteFriendMenu.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Under an hour gives minutes and zero-padded seconds, for example 125 gives "2分05秒"; longer
     * gives hours with zero-padded minutes and seconds.
     */
    private String formatDuration(int roomSecs) {
        if (roomSecs < 3600) {
            return String.format(Locale.getDefault(), "%1$d分%2$02d秒", roomSecs / 60,
                    roomSecs % 60);
        } else {
            return String.format(Locale.getDefault(), "%1$d小时%2$02d分%3$02d秒", roomSecs /
                            3600,
                    roomSecs % 3600 / 60, roomSecs % 60);
        }
    }

    /**
     * Counts are shown with a "次" suffix, formatted in the default locale.
     */
    private String formatRoomTimes(int totalRoom) {
        return String.format(Locale.getDefault(), "%1$d次", totalRoom);
    }

    private String formatJoinTimes(int joinRoom) {
        return String.format(Locale.getDefault(), "%1$d次", joinRoom);
    }
}
