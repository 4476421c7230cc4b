/*
 * Shows the profile screen for the user whose box id comes in the launching Intent. On create it
 * starts three requests: the basic profile, game statistics, and a liked result zipped with a
 * report count. Each result returns on the main thread. Profile data fills the header, and the two
 * statistics results go into the inner two-page adapter. The adapter keeps its data and per-page
 * state in fields and redraws by letting ViewPager rebuild its pages. Comparing the id with the
 * logged-in account decides the actions shown: logout and profile editing for oneself, or friend
 * request, deletion and remark for others.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.d_2;
import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.image.ImageLoader;
import com.duowan.mcbox.mconline.ui.home.HomeState;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.RemarkDialog;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.UserGameDataInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mconline.core.api.ApiClient;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.report.model.BeReportCount;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import rx.Observable;
import rx.Subscriber;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;
import rx.android.schedulers.AndroidSchedulers;

public class UserInfoDetailActivity extends BaseActivity {
    /**
     * Set when the profile request starts so that both of its callbacks can measure the elapsed
     * milliseconds.
     */
    long startTime;
    private View titleLayer;
    private ImageView backBtn;
    private View playerDetailRect;
    private ImageView avatarIv;
    private TextView nameTv;
    private ImageView genderIv;
    private TextView boxIdTv;
    private TextView logoutBtn;
    private TextView modifyInfoBtn;

    private Button addFriendBtn;
    private Button deleteFriendBtn;
    private LinearLayout remarkLayout;
    private TextView remarkTv;
    private View errorTipRect;
    private View progressBar;
    /**
     * Read from the Intent extra, which defaults to 0 when missing. It is the key for every
     * request and for the self check.
     */
    private long boxId = 0;
    /**
     * Only the presence of the extra matters, not its value. When set, the delete and remark
     * controls show even if the friend list does not contain this id.
     */
    private boolean startByFriend = false;
    /**
     * Presence-only flag from the Intent. On one's own profile it hides the logout button.
     */
    private boolean selfNotExit = false;
    /**
     * Looked up from the friend list in refreshRemark and on remark events. It stays null for
     * non-friends, so showDeleteFriendDialog checks it before deleteFriend can use it.
     */
    private FriendInfo friendInfo;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    UserPagerAdapter pagerAdapter;

    /**
     * One listener serves every clickable view and picks its action by view id. The error-page
     * refresh button is wired to it in initViews, the others in setListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.remark_ll:
                    showRemarkDialog();
                    break;
                case R.id.add_friend_btn:
                    applyFriend();
                    break;
                case R.id.delete_friend_btn:
                    showDeleteFriendDialog();
                    break;
                case R.id.myself_logout_btn:
                    confirmLogout();
                    break;
                case R.id.myself_modify_info_btn:
                    openEditProfile();
                    break;
                case R.id.error_tip_refresh_btn:
                    // Retry always refetches the profile, but only refetches the pager data sets
                    // that are still missing. Data that has already loaded is kept.
                    loadPlayerInfo();
                    if(!pagerAdapter.isLikeDataReady()){
                        loadLikeData();
                    }
                    if(!pagerAdapter.isGameDataReady()){
                        loadGameData();
                    }
                    break;
            }
        }
    };

    private void loadLikeData() {
        pagerAdapter.setGameState(1);
        // Holds the subscriber of the custom Observable so the callback-style request can push its
        // result into the zip. The zip is subscribed first, which fills the holder before
        // requestUserLiked is issued.
        final MutableObject<Subscriber<? super LikedHomeOwnerRsq>> likedData = new MutableObject<>();
        // The liked result arrives through the request callbacks below and is paired with the report count
        Observable.zip(Observable.create(new Observable.OnSubscribe<LikedHomeOwnerRsq>() {
            @Override
            public void call(Subscriber<? super LikedHomeOwnerRsq> subscriber) {
                likedData.setValue(subscriber);
            }
        }), ReportRequests.getBeReportCount(boxId),
                (LikedHomeOwnerRsq likedHomeOwnerRsq, BeReportCount beReportCount) ->
                        new ImmutablePair<LikedHomeOwnerRsq, BeReportCount>(likedHomeOwnerRsq, beReportCount))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likedHomeOwnerRsqBeReportCountPair -> onLikeDataLoaded(likedHomeOwnerRsqBeReportCountPair),
                        throwable -> onLikeDataError(throwable));

        // The cast narrows boxId to int for this API. Success emits once and completes, and an
        // error becomes a Throwable. Either way the result reaches the zip, and the zip sends any
        // error to onLikeDataError.
        addSubscription(ApiClient.requestUserLiked((int) boxId, content -> {
                    likedData.getValue().onNext(content);
                    likedData.getValue().onCompleted();
                }, (errCode, errInfo) -> likedData.getValue().onError(
                        new Throwable(String.format("====> requestUserLiked err: %s", errCode))))
        );
    }

    /**
     * Failure of either zipped source lands here. Setting the state to -1 and notifying makes the
     * adapter rebuild the evaluation page in its error form.
     */
    void onLikeDataError(Throwable throwable) {
        d_2.d("====> requestGameData err: %s", ApiErrorParser.getErrorCode(throwable));
        pagerAdapter.setGameState(-1);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Both halves are stored before notifying, so isLikeDataReady is true when the page is
     * rebuilt.
     */
    void onLikeDataLoaded(ImmutablePair<LikedHomeOwnerRsq, BeReportCount> pair) {
        pagerAdapter.setLikedData(pair.getLeft());
        pagerAdapter.setReportData(pair.getRight());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the game-data page as loading before the request. A success only sets the data,
     * because readiness comes from gameData being non-null, not from the state.
     */
    private void loadGameData() {
        pagerAdapter.setEvalState(1);
        addSubscription(ServerApi.getUserDetail(boxId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getUserDetailRsp -> onGameDataLoaded(getUserDetailRsp),
                        throwable -> onGameDataError(throwable)));
    }

    void onGameDataLoaded(GetUserDetailRsp getUserDetailRsp) {
        pagerAdapter.setGameData(getUserDetailRsp.playerData);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Setting state -1 makes refreshGamePage take its error branch on the next rebuild.
     */
    void onGameDataError(Throwable throwable) {
        throwable.printStackTrace();
        pagerAdapter.setEvalState(-1);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * If the Intent had no id, boxId is 0, so this is true only when the account's id is also 0.
     */
    private boolean isSelf(){
        return AccountManager.getInstance().getBoxId() == boxId;
    }

    private void refreshOwnerViews(){
        if(isSelf()){
            updateSelfActions();
        }else{
            updateOtherActions();
        }
    }

    /**
     * Self view: the friend button is hidden, the logout button is shown unless selfNotExit is
     * set, and editing is offered.
     */
    private void updateSelfActions() {
        addFriendBtn.setVisibility(View.GONE);

        if(!selfNotExit){
            logoutBtn.setVisibility(View.VISIBLE);
        }else{
            logoutBtn.setVisibility(View.GONE);
        }
        modifyInfoBtn.setVisibility(View.VISIBLE);
    }

    private void updateOtherActions() {
        // Friend controls need a logged-in account plus either the Intent flag or membership in
        // the friend list. Otherwise only the add button is shown. The delete button and remark
        // row are only ever made visible here, never hidden.
        if (AccountManager.getInstance().isLoggedIn() && (startByFriend || FriendManager.isFriend((int) boxId))) {
            addFriendBtn.setVisibility(View.GONE);
            deleteFriendBtn.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
        } else {
            addFriendBtn.setVisibility(View.VISIBLE);
        }
        logoutBtn.setVisibility(View.GONE);
        modifyInfoBtn.setVisibility(View.GONE);
    }

    /**
     * Logout happens only after the user confirms in the dialog.
     */
    private void confirmLogout() {
        new DialogBuilder(this)
                .setType(0)
                .setTitleText(getString(R.string.tip_text))
                .setMessageText(getString(R.string.logout_tip))
                .setConfirmText(getString(R.string.confirm_base))
                .setOnConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm handler runs the whole sign-out sequence, and
                        // releaseResources finishes the activity from its exit listener.
                        releaseResources();
                    }
                })
                .show();
    }

    private void readIntentExtras(){
        // The extra is read as an int and widened into the long field.
        boxId = getIntent().getIntExtra("user_box_id", 0);
        if (getIntent().hasExtra("start_by_friend")) {
            startByFriend = true;
        }

        if (getIntent().hasExtra("self_not_exit")) {
            selfNotExit = true;
        }
    }

    /**
     * The input is in seconds. Below one hour the format gets minutes and seconds: 125 gives 2 and
     * 5. From one hour up it gets hours, minutes and seconds: 3725 gives 1, 2 and 5.
     */
    private String formatDuration(int time) {
        if (time < 3600) {
            return String.format(Locale.getDefault(), getString(R.string.host_average_time0_txt), time / 60, time % 60);
        } else {
            return String.format(Locale.getDefault(), getString(R.string.host_average_time1_txt),
                    time / 3600, (time % 3600) / 60, time % 60);
        }
    }

    private String formatSuccessRatio(int ratio) {
        // Values above 100 are clamped, so 150 shows as 100. Negative values pass through
        // unchanged.
        if (ratio > 100) {
            ratio = 100;
        }
        return String.format(Locale.getDefault(), getString(R.string.mc_online_success_ratio_txt), ratio);
    }

    private String formatHostCreatedCount(int count) {
        return String.format(Locale.getDefault(), getString(R.string.host_created_cnt_txt), count);
    }

    private String formatPlayerJoinedCount(int count) {
        return String.format(Locale.getDefault(), getString(R.string.player_joined_cnt_txt), count);
    }

    private void showContentState() {
        progressBar.setVisibility(View.GONE);
        errorTipRect.setVisibility(View.GONE);
        titleLayer.setVisibility(View.VISIBLE);
        // Color value 0 is fully transparent ARGB, so the title sits over the profile content. The
        // error state gives it a solid color instead.
        titleLayer.setBackgroundColor(0);
        playerDetailRect.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after deleteFriend succeeded, so friendInfo is non-null here. The friend is
     * dropped from the local list and its chat conversation, keyed by the box id string, is
     * removed.
     */
    void onDeleteFriendSuccess(BaseRsp content) {
        FriendManager.getInstance().removeFriend(friendInfo.getBoxId()).execute();
        ImManager.removeConversation2(String.valueOf(friendInfo.getBoxId()));
        // Result code 2 tells the caller that the friend was deleted before this screen closes.
        setResult(2);
        finish();
    }

    private void showErrorState() {
        progressBar.setVisibility(View.GONE);
        playerDetailRect.setVisibility(View.GONE);
        errorTipRect.setVisibility(View.VISIBLE);
        titleLayer.setVisibility(View.VISIBLE);
        titleLayer.setBackgroundColor(Color.parseColor("#70a230"));
    }

    /**
     * Clears account state, logs out of chat and the account, then disconnects the API client. The
     * exit listener finishes the activity on success and on failure alike.
     */
    void releaseResources() {
        AccountManager.getInstance().reset();
        ImManager.logout2();
        AccountManager.getInstance().logout();
        ApiClient.getInstance().disconnect();
        ApiClient.getInstance().setExitListener(new ApiClient.ExitListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }

    /**
     * The error arguments are only used for output. The screen switches to the error panel, whose
     * refresh button retries.
     */
    void onUserDetailError(Integer errCode, String errMsg) {
        d_2.e("===>requestPlayerInfo err:" + (System.currentTimeMillis() - startTime));
        d_2.d("====> requestPlayerInfo err: %s", errCode);
        showErrorState();
    }

    /**
     * The content panel is made visible before binding, and bindUserInfo also chooses the action
     * buttons.
     */
    void onUserDetailLoaded(GetUserDetailRsp result) {
        d_2.b("===>requestPlayerInfo:" + (System.currentTimeMillis() - startTime));
        showContentState();
        bindUserInfo(result);
    }

    private void showDeleteFriendDialog() {
        // Without a friend record there is nothing to delete, so the click does nothing.
        if (friendInfo != null) {
            new DialogBuilder(this)
                    .setType(0)
                    .setTitleText(getString(R.string.delete_my_friend_confirm_title))
                    .setMessageText(getString(R.string.delete_my_friend_confirm_desc))
                    .setConfirmText(getString(R.string.confirm_base))
                    .setOnConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFriend();
                        }
                    })
                    .show();
        }
    }

    /**
     * Passes the current friendInfo, which may be null for a non-friend. A change made in the
     * dialog comes back through onEventMainThread.
     */
    private void showRemarkDialog() {
        RemarkDialog dialog = new RemarkDialog(this);
        dialog.setFriendInfo(friendInfo);
        dialog.show();
    }

    /**
     * Uses a fixed placeholder label when there is no friend record or its remark is empty.
     */
    private void refreshRemark() {
        friendInfo = FriendManager.getFriend((int) boxId);
        if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getRemark())) {
            remarkTv.setText("备注：" + friendInfo.getRemark());
        } else {
            remarkTv.setText("备注：未添加");
        }
    }

    /**
     * The stat event is sent before the request, so it is counted even if deletion fails.
     */
    void deleteFriend() {
        trackDeleteFriend();
        addSubscription(ServerApi.deleteFriend(friendInfo.getRelationId(), friendInfo.getBoxId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRsp -> onDeleteFriendSuccess(baseRsp), throwable -> {
                    // The server's error message is preferred. A null or empty message falls back
                    // to the generic failure string.
                    if (StringUtils.isNotEmpty(throwable.getMessage())) {
                        ToastUtils.showToast(throwable.getMessage());
                    } else {
                        ToastUtils.showToast(R.string.delete_friend_fail_tip);
                    }
                })
        );
    }

    private void trackDeleteFriend() {
        StatReporter.onEvent("delete_friend");
    }

    private void applyFriend() {
        // Logged-out users get a short toast and are sent to the login screen instead of sending a
        // request.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ToastUtils.showToast(R.string.please_login_then_do_other_txt, 500);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The request carries the current user's avatar URL and token along with the target
            // boxId.
            addSubscription(ApiClient.applyFriend(
                    AccountManager.getInstance().getCurrentUser().getAvatarUrl(),
                    boxId,
                    AccountManager.getInstance().getToken(),
                    (ApplyFriendRsp resultInfo) -> {
                        // A success response can still report that the two users are already
                        // friends, which shows a different toast.
                        if (resultInfo.isFriend) {
                            ToastUtils.showToast(R.string.friend_req_is_your_friend_tip);
                        } else {
                            ToastUtils.showToast(R.string.friend_req_success_tip);
                        }
                    },
                    (Integer errCode, String errInfo) -> {
                        // Two specific error codes each have their own message. Any other code
                        // shows the generic failure toast.
                        if (errCode.intValue() == 1102) {
                            ToastUtils.showToast(R.string.friend_applied_ceiling_other_tip);
                        } else if (errCode.intValue() == 1103) {
                            ToastUtils.showToast(R.string.friend_applied_ceiling_self_tip);
                        } else {
                            ToastUtils.showToast(R.string.friend_req_fail_tip);
                        }
                    }));
        }
    }

    /**
     * Besides wiring clicks, this starts all three initial loads. It must run after initViews,
     * because the loads use pagerAdapter.
     */
    private void setListeners() {
        backBtn.setOnClickListener(clickListener);
        addFriendBtn.setOnClickListener(clickListener);
        deleteFriendBtn.setOnClickListener(clickListener);
        logoutBtn.setOnClickListener(clickListener);
        modifyInfoBtn.setOnClickListener(clickListener);
        remarkLayout.setOnClickListener(clickListener);
        loadPlayerInfo();
        loadGameData();
        loadLikeData();
    }

    /**
     * Resets the timer on every call, including retries from the error panel.
     */
    private void loadPlayerInfo() {
        startTime = System.currentTimeMillis();
        addSubscription(ApiClient.requestUserDetail(boxId, 0,
                content -> onUserDetailLoaded(content),
                (i, s) -> onUserDetailError(i, s)));
    }

    /**
     * All views and the pager are bound here. The adapter builds its pages lazily when ViewPager
     * first asks for them.
     */
    private void initViews() {
        titleLayer = findViewById(R.id.title_layer);
        backBtn = (ImageView)findViewById(R.id.back_btn);
        playerDetailRect = findViewById(R.id.player_detail_rect);
        modifyInfoBtn = (TextView)findViewById(R.id.myself_modify_info_btn);
        avatarIv = (ImageView)findViewById(R.id.user_avatar_iv);
        nameTv = (TextView)findViewById(R.id.user_name_tv);
        genderIv = (ImageView)findViewById(R.id.user_gender_tv);
        boxIdTv = (TextView)findViewById(R.id.user_box_id_tv);
        logoutBtn = (TextView)findViewById(R.id.myself_logout_btn);
        addFriendBtn = (Button)findViewById(R.id.add_friend_btn);
        deleteFriendBtn = (Button)findViewById(R.id.delete_friend_btn);
        // Depends on readIntentExtras having already set boxId.
        boxIdTv.setText(String.format(getString(R.string.user_info_boxid_format), boxId));
        remarkLayout = (LinearLayout)findViewById(R.id.remark_ll);
        remarkTv = (TextView)findViewById(R.id.remark);

        errorTipRect = findViewById(R.id.error_tip_rect);
        ((TextView)findViewById(R.id.error_tip_desc)).setText(R.string.get_user_detail_failure_txt);
        findViewById(R.id.error_tip_refresh_btn).setOnClickListener(clickListener);
        progressBar = findViewById(R.id.progress_bar);

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new UserPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Refreshes the header from the account after editing, without refetching the profile. Sex 1
     * picks the male icon and any other value the female one.
     */
    private void bindSelfInfo() {
        UserSimple us = AccountManager.getInstance().getCurrentUser();
        ImageLoader.showAvatarAndName(this, us.getAvatarUrl(), us.getNickName(), avatarIv, nameTv);
        int dv = us.getSex() == 1 ? R.drawable.user_male : R.drawable.user_female;
        genderIv.setImageResource(dv);
        boxIdTv.setText(String.format(getString(R.string.user_info_boxid_format), boxId));
    }

    /**
     * The gender rule is the same as in bindSelfInfo, but here it reads the fetched profile
     * instead of the account.
     */
    private void bindUserInfo(GetUserDetailRsp rsp) {
        refreshOwnerViews();
        int dv = rsp.baseInfo.getSex() == 1 ? R.drawable.user_male : R.drawable.user_female;
        genderIv.setImageResource(dv);
        ImageLoader.showAvatarAndName(this, rsp.baseInfo.getAvatarUrl(), rsp.baseInfo.getNickName(), avatarIv, nameTv);
    }

    /**
     * Clears the shared page-showing flag on every exit path, including the back button, logout
     * and friend deletion.
     */
    @Override
    public void finish() {
        HomeState.userPageShowing = false;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches openEditProfile. Only a RESULT_OK return rebinds the header.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            bindSelfInfo();
        }
    }

    private void openEditProfile() {
        startActivityForResult(new Intent(this, UserInfoEditActivity.class), 3);
    }

    /**
     * Order matters: the extras set boxId before initViews formats it, and the views exist before
     * refreshRemark and the loads in setListeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info_detail);
        readIntentExtras();
        d_2.a("======> is self: %s  id: %d", isSelf(), boxId);
        initViews();
        refreshRemark();
        setListeners();
        // Registration is last so remark events only arrive once the remark view exists. It is
        // undone in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Runs on the main thread per the annotation. It re-reads the friend record so the remark
     * label and friendInfo reflect the edit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemarkDialog.RemarkChangedEvent event) {
        friendInfo = FriendManager.getFriend((int) boxId);
        if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getRemark())) {
            remarkTv.setText("备注：" + friendInfo.getRemark());
        } else {
            remarkTv.setText("备注：未添加");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Two fixed pages: position 1 is the evaluation page and any other position is the game-data
     * page. Each page's layout is inflated once and cached in fields. Every notifyDataSetChanged
     * rebuilds the pages from the current data and state.
     */
    class UserPagerAdapter extends PagerAdapter {
        /**
         * Read by refreshGamePage and set by loadGameData and onGameDataError: 1 while loading, -1
         * after failure.
         */
        private int evalState;
        private TextView hostCreatedTimesTv;
        private TextView hostAverageTimeTv;
        private TextView hostSuccessRatioTv;

        private TextView playerJoinedTimesTv;
        private TextView playerAverageTimeTv;
        private TextView playerSuccessRatioTv;

        private LoadingLayout evaluationLayout;
        private UserGameDataInfo gameData;
        private LoadingLayout gameDataLayout;
        /**
         * The evaluation page counts as ready only when both likedData and reportData are set.
         */
        private LikedHomeOwnerRsq likedData;
        private BeReportCount reportData;
        /**
         * Read by refreshEvalPage and set by loadLikeData and onLikeDataError, with the same 1 and
         * -1 meanings as evalState.
         */
        private int gameState;

        void refreshEvalPage() {
            if (!isLikeDataReady()) {
                // Only states -1 and 1 change the layout. Any other value, such as the initial 0,
                // leaves it as inflated.
                switch (gameState) {
                    case -1:
                        evaluationLayout.b();
                        break;
                    case 1:
                        evaluationLayout.c();
                        break;

                }
            } else {
                // Reached only when both results are present. It fills the like count, rank and
                // report total.
                likeCountTv.setText(String.format(getString(R.string.like_count), likedData.like));
                likePercentageTv.setText(String.format(getString(R.string.like_percentage), likedData.rank));
                unlikeCountTv.setText(String.format(getString(R.string.unlike_count), reportData.data.total));
                evaluationLayout.d();
            }
        }

        private TextView likeCountTv;
        private TextView likePercentageTv;
        private TextView unlikeCountTv;

        @SuppressLint("InflateParams")
        private ViewGroup createEvalPage(ViewGroup container, LayoutInflater inflater) {
            // The layout stays attached to the container because destroyItem does nothing. That is
            // why it is added only on first inflation, since adding a view that already has a
            // parent throws.
            if (evaluationLayout == null) {
                evaluationLayout = (LoadingLayout) inflater.inflate(R.layout.view_player_evaluation, null);
                evaluationLayout.setOnRetryClickListener(v -> onEvalRetry(v));

                likeCountTv = (TextView) evaluationLayout.findViewById(R.id.like_count);
                likePercentageTv = (TextView) evaluationLayout.findViewById(R.id.like_percentage);
                unlikeCountTv = (TextView) evaluationLayout.findViewById(R.id.unlike_count);
                container.addView(evaluationLayout);
            }
            // Runs on every instantiation, so a rebuild after notifyDataSetChanged redraws from
            // the latest data.
            refreshEvalPage();
            return evaluationLayout;
        }

        /**
         * The retry on the evaluation page reruns the whole zipped request, which sets its state
         * back to loading.
         */
        void onEvalRetry(View v) {
            loadLikeData();
        }

        @SuppressLint("InflateParams")
        private ViewGroup createGamePage(ViewGroup container, LayoutInflater inflater) {
            if (gameDataLayout == null) {
                gameDataLayout = (LoadingLayout) inflater.inflate(R.layout.view_game_data, null);
                gameDataLayout.setOnRetryClickListener(v -> onGameRetry(v));

                hostCreatedTimesTv = (TextView) gameDataLayout.findViewById(R.id.host_created_times_tv);
                hostAverageTimeTv = (TextView) gameDataLayout.findViewById(R.id.host_average_time_tv);
                hostSuccessRatioTv = (TextView) gameDataLayout.findViewById(R.id.host_success_ratio_tv);

                playerJoinedTimesTv = (TextView) gameDataLayout.findViewById(R.id.player_joined_times_tv);
                playerAverageTimeTv = (TextView) gameDataLayout.findViewById(R.id.player_average_time_tv);
                playerSuccessRatioTv = (TextView) gameDataLayout.findViewById(R.id.player_success_ratio_tv);
                container.addView(gameDataLayout);
            }
            refreshGamePage();
            return gameDataLayout;
        }

        /**
         * The branch choice mirrors refreshEvalPage: state drives the layout until gameData
         * arrives, and after that the statistics are drawn.
         */
        private void refreshGamePage() {
            if (!isGameDataReady()) {
                switch (evalState) {
                    case -1:
                        gameDataLayout.b();
                        break;
                    case 1:
                        gameDataLayout.c();
                        break;

                }
            } else {
                // Either section may be absent. A missing one keeps its previous text.
                UserGameDataInfo.OwnerEntity owner = gameData.owner;
                UserGameDataInfo.PlayerEntity player = gameData.player;
                if (owner != null) {
                    hostCreatedTimesTv.setText(formatHostCreatedCount(owner.roomTimes));
                    // A zero count is replaced by 1 to avoid dividing by zero. For example, 600
                    // seconds over 0 rooms shows 600 seconds, and 1000 over 4 shows 250.
                    int cnt = owner.roomTimes > 0 ? owner.roomTimes : 1;
                    hostAverageTimeTv.setText(formatDuration(owner.roomSecs / cnt));
                    hostSuccessRatioTv.setText(formatSuccessRatio(owner.successRate));
                }
                if (player != null) {
                    playerJoinedTimesTv.setText(formatPlayerJoinedCount(player.totalJoinRoom));
                    // The player's average divides by successful joins, while the count shown
                    // above is total joins.
                    int cnt = player.successJoinRoom > 0 ? player.successJoinRoom : 1;
                    playerAverageTimeTv.setText(formatDuration(player.roomSecs / cnt));
                    playerSuccessRatioTv.setText(formatSuccessRatio(player.successRate));
                }
                gameDataLayout.d();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(UserInfoDetailActivity.this);
            // The cached page view itself is returned as the key, which is what isViewFromObject
            // compares against.
            return position == 1 ? createEvalPage(container, inflater) : createGamePage(container, inflater);
        }

        /**
         * Pages are kept in the container so their cached layouts can be reused when instantiated
         * again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        /**
         * Returning POSITION_NONE makes ViewPager re-instantiate every page on
         * notifyDataSetChanged. That is how the refresh methods get called again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Titles follow the same position mapping as instantiateItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 1 ? getString(R.string.player_evaluation) : getString(R.string.player_data);
        }

        void setEvalState(int state) {
            this.evalState = state;
        }

        void setGameData(UserGameDataInfo gameData) {
            this.gameData = gameData;
        }

        /**
         * Only the data decides readiness. The state value is consulted only while this is false.
         */
        boolean isGameDataReady() {
            return gameData != null;
        }

        void setLikedData(LikedHomeOwnerRsq likedData) {
            this.likedData = likedData;
        }

        void setGameState(int state) {
            this.gameState = state;
        }

        void setReportData(BeReportCount reportData) {
            this.reportData = reportData;
        }

        /**
         * Both halves come from the same zipped emission, but each is checked against null.
         */
        boolean isLikeDataReady() {
            return likedData != null && reportData != null;
        }

        void onGameRetry(View v) {
            loadGameData();
        }
    }
}
