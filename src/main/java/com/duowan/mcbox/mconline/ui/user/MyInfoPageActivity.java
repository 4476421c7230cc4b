/*
 * Shows the signed-in user's profile header and like count and links to sub-pages for evaluations,
 * game records, played games and medals. onCreate starts two independent requests: the user detail
 * drives the loading layout and header, while the like count fills its own text and caches the
 * response for the evaluate link. Both edit entries open MyInfoDetailActivity with request code 1,
 * passing any loaded detail; when that screen reports RESULT_OK the header is rebuilt from the
 * cached account data instead of requesting again.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.zaltalix.ui.user.GameHistoryActivity;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import rx.android.schedulers.AndroidSchedulers;

public class MyInfoPageActivity extends BaseActivity {
    private Button cancelButton;

    private View avatarBackground;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView idText;

    private RelativeLayout evaluateLayout;
    private TextView likeCountText;
    /**
     * Null until the like request succeeds and reset on its failure; onEvaluateClick refuses to
     * open the page while it is null.
     */
    private LikedHomeOwnerRsq likedOwner;

    private RelativeLayout recordLayout;
    private RelativeLayout playedLayout;

    private LoadingLayout loadingLayout;

    private RelativeLayout editLayout;
    private RelativeLayout headLayout;

    private ImageView genderImage;

    private RelativeLayout medalLayout;

    /**
     * Set by onUserDetailLoaded and forwarded to the detail screen, which reads its registration
     * time from it.
     */
    private GetUserDetailRsp userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_page);
        StatReporter.onEvent("detail_page_myself");

        // Views are bound before the two loads, which write into them; listeners are attached
        // after the requests start.
        initViews();

        loadData();

        loadLikeCount();

        bindClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadLikeCount() {
        // The box id is narrowed to int for this call, while loadData passes it unconverted.
        addSubscription(ServerApi2.getLikedHomeOwner((int) AccountManager.getInstance().getBoxId())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLikedLoaded,
                        this::onLikeLoadError));
    }

    void onLikedLoaded(LikedHomeOwnerRsq likedHomeOwnerRsq) {
        this.likedOwner = likedHomeOwnerRsq;

        String likeFormat = getString(R.string.base_info_like_count);
        // The count fills the base_info_like_count format; for example, a like value of 12 puts 12
        // into the format's placeholder.
        String likeText = String.format(likeFormat, this.likedOwner.like);
        likeCountText.setText(likeText);
    }

    void onLikeLoadError(Throwable e) {
        // Clearing the cache makes the evaluate link show a network error toast, while the count
        // text shows 0.
        likedOwner = null;

        String likeFormat = getString(R.string.base_info_like_count);
        String likeText = String.format(likeFormat, 0);
        likeCountText.setText(likeText);
    }


    private void bindClickListeners() {
        cancelButton.setOnClickListener(this::onBackClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);

        editLayout.setOnClickListener(this::onEditClick);
        headLayout.setOnClickListener(this::onHeadClick);
        evaluateLayout.setOnClickListener(this::onEvaluateClick);
        recordLayout.setOnClickListener(this::onRecordClick);
        playedLayout.setOnClickListener(this::onPlayedClick);
        medalLayout.setOnClickListener(this::onMedalClick);
    }

    void onBackClick(View view) {
        finish();
    }

    void onRetryClick(View view) {
        // Retry repeats only the user detail request; a failed like count is not requested again.
        loadData();
    }

    void onEditClick(View view) {
        Intent editIntent = new Intent(this, MyInfoDetailActivity.class);
        // userDetail is null until onUserDetailLoaded runs; the detail screen then leaves its
        // registration time as laid out.
        editIntent.putExtra("userDetailRsp", userDetail);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(editIntent, 1);
    }

    void onHeadClick(View view) {
        // Same entry as onEditClick, reachable from the header.
        Intent editIntent = new Intent(this, MyInfoDetailActivity.class);
        editIntent.putExtra("userDetailRsp", userDetail);
        startActivityForResult(editIntent, 1);
    }

    void onEvaluateClick(View view) {
        if (null == likedOwner) {
            ToastUtils.showLong(R.string.net_error_tip);
            return;
        }
        Intent intent = new Intent(MyInfoPageActivity.this, MyEvaluatedPageActivity.class);
        intent.putExtra("like", likedOwner.like);
        intent.putExtra("rank", likedOwner.rank);
        StatReporter.onEvent("my_info_evaulate_page");
        startActivity(intent);
    }

    void onRecordClick(View view) {
        StatReporter.onEvent("my_info_record_page");
        startActivity(new Intent(this, MyGameRecordActivity.class));
    }

    void onPlayedClick(View view) {
        StatReporter.onEvent("my_info_played_page");
        startActivity(new Intent(this, GameHistoryActivity.class));
    }

    void onMedalClick(View view) {
        StatReporter.onEvent("my_info_medal_page");
        Intent medalIntent = new Intent(MyInfoPageActivity.this, MedalActivity.class);
        medalIntent.putExtra("boxId", AccountManager.getInstance().getBoxId());
        startActivity(medalIntent);
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        avatarBackground = findViewById(R.id.avatar_bg);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        idText = (TextView) findViewById(R.id.tv_id);

        evaluateLayout = (RelativeLayout) findViewById(R.id.rl_evaulate);
        likeCountText = (TextView) findViewById(R.id.tv_up_count);

        recordLayout = (RelativeLayout) findViewById(R.id.rl_record);

        playedLayout = (RelativeLayout) findViewById(R.id.rl_played);

        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);

        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);

        headLayout = (RelativeLayout) findViewById(R.id.rl_head);

        genderImage = (ImageView) findViewById(R.id.user_gender_tv);

        medalLayout = (RelativeLayout) findViewById(R.id.rl_medal);
    }

    private void loadData() {
        // The formatted box id is written before the request, so it appears even if the load
        // fails.
        idText.setText(String.format(getString(R.string.user_info_boxid_format), AccountManager.getInstance().getBoxId()));
        loadingLayout.c();
        addSubscription(ServerApi.getUserDetail(AccountManager.getInstance().getBoxId(), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserDetailLoaded, this::onLoadError));
    }

    void onUserDetailLoaded(GetUserDetailRsp userDetailRsp) {
        this.userDetail = userDetailRsp;
        loadingLayout.d();

        // VIP status comes from AccountManager, not from the response.
        boolean isVip = AccountManager.getInstance().isVip();
        BoxDetailLauncher.showNickName(this, nameText, userDetailRsp.baseInfo.getNickName(),
                R.color.white, isVip);

        BoxDetailLauncher.showAvatar(this, avatarBackground, avatarImage, userDetailRsp.baseInfo.getAvatarUrl(),
                AccountManager.getInstance().getUserSimple().getVipType());

        updateGender(userDetailRsp.baseInfo.getSex());
    }

    void onLoadError(Throwable e) {
        loadingLayout.b();
    }

    private void updateGender(int sex) {
        int genderResId;
        // Only 1 maps to the male icon; 0 and any other value show the female icon.
        if (sex == 1) {
            genderResId = R.drawable.user_male;
        } else {
            genderResId = R.drawable.user_female;
        }
        genderImage.setImageResource(genderResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK only after a saved change, so a visit with no change
        // skips the refresh.
        if (1 == requestCode && resultCode == RESULT_OK) refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Reads the locally cached user without a network call; the id text then shows the plain
        // user id in place of the formatted box id set by loadData.
        UserSimple userSimple = AccountManager.getInstance().getUserSimple();
        boolean isVip = userSimple.isVip();
        BoxDetailLauncher.showNickName(this, nameText, userSimple.getNickName(),
                R.color.white, isVip);

        BoxDetailLauncher.showAvatar(this, avatarBackground, avatarImage, userSimple.getAvatarUrl(), userSimple.getVipType());

        idText.setText(String.valueOf(userSimple.getUserId()));

        updateGender(userSimple.getSex());
    }

}
