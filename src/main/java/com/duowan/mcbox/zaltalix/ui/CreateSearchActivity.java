/*
 * Shows a small overlay menu for creating a game or quick-joining one, with a frame animation on
 * the way in and on the way out. On open, the menu stays hidden while the entry animation plays.
 * After the sum of its frame durations, the handler shows the menu. The close button, a tap on the
 * background and the back key all play the exit animation, then the handler hides the layout and
 * finishes. Creating a game must pass several checks before it opens the create screen. Quick join
 * checks login and installation, then asks the server for a game, shows a cancellable loading
 * dialog and joins the result.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mcbox.zaltalix.support.CreateGameChecker;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.ui.popup.PunishFragment;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FastGameInfo;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import rx.Subscription;

public class CreateSearchActivity extends BaseActivity {
    private Button createGameButton = null;

    private Button quickJoinButton = null;

    private Button closeButton = null;

    /**
     * Full-screen background that closes the overlay when tapped; it is hidden just before finish
     * so it vanishes at once.
     */
    private RelativeLayout mainLayout = null;

    /**
     * Holds the two action buttons and stays hidden while either animation plays.
     */
    private RelativeLayout menuLayer = null;

    private ImageView animationImageView = null;

    /**
     * Posted at the end of the exit animation; it goes through message 2 so the hide and finish
     * run in the handler.
     */
    final void finishActivity() {
        handler.sendEmptyMessage(2);
    }

    final void showMenu() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Message 1 swaps the animation view for the menu, message 2 hides the layout and finishes,
     * and other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 显示菜单
                case 1:
                    menuLayer.setVisibility(View.VISIBLE);
                    animationImageView.setVisibility(View.GONE);
                    break;
                case 2:
                    // 完成当前Activity
                    mainLayout.setVisibility(View.GONE);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    // 取消搜索请求
    static void cancelSearch(Subscription requestHandle, DialogInterface dialog) {
        SubscriptionUtil.cancelSubscription(requestHandle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because bindViews looks up views inside it.
        this.setContentView(R.layout.create_search_game_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        bindViews();
        // This call must follow bindViews, since it uses menuLayer and animationImageView.
        registerPush();
    }

    // 启动动画
    private void registerPush() {
        menuLayer.setVisibility(View.GONE);
        animationImageView.setVisibility(View.VISIBLE);
        animationImageView.setImageResource(R.drawable.home_bottom_btn_in_animation);
        // The cast holds only while the drawable resource is an animation list; any other drawable
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
        animationDrawable.start();
        // Frame durations are added to time one pass, so 10 frames of 50 ms give a 500 ms delay
        // before the menu appears.
        int totalExcuteTime = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalExcuteTime += animationDrawable.getDuration(i);
        }
        handler.postDelayed(this::showMenu, totalExcuteTime);
    }

    /**
     * Mirrors the entry sequence with the out animation, but ends in finishActivity instead of
     * showMenu.
     */
    private void refreshInviteDialog() {
        menuLayer.setVisibility(View.GONE);
        animationImageView.setVisibility(View.VISIBLE);
        animationImageView.setImageResource(R.drawable.home_bottom_btn_out_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
        animationDrawable.start();
        int totalExcuteTime = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalExcuteTime += animationDrawable.getDuration(i);
        }
        handler.postDelayed(this::finishActivity, totalExcuteTime);
    }

    private void bindViews() {
        menuLayer = (RelativeLayout) findViewById(R.id.menu_layer);
        animationImageView = (ImageView) findViewById(R.id.btn_animation_iv);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        createGameButton = (Button) findViewById(R.id.create_game_item);
        quickJoinButton = (Button) findViewById(R.id.quick_join_game_item);
        closeButton = (Button) findViewById(R.id.close_btn);

        // Each view gets its own listener instance, and the listener dispatches on the clicked
        // view's id.
        quickJoinButton.setOnClickListener(new ButtonClickListener());
        createGameButton.setOnClickListener(new ButtonClickListener());
        closeButton.setOnClickListener(new ButtonClickListener());
        mainLayout.setOnClickListener(new ButtonClickListener());
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 创建游戏
                case R.id.create_game_item:
                    // Checks run in order: the create-game check, then login, then visitors get a
                    // tip, then the create permission in AppPrefs. Only when all pass does the
                    // create screen open.
                    if (CreateGameChecker.check(CreateSearchActivity.this)) {
                        if (LoginChecker.checkLoggedIn(CreateSearchActivity.this)) {
                            if (LoginChecker.isVisitor()) {
                                GameJoiner.showTip(CreateSearchActivity.this, R.string.create_game_login_tip);
                            } else {
                                if (!AppPrefs.isCreateAllowed(CreateSearchActivity.this)) {
                                    // When creation is not allowed, a punish dialog opens with the
                                    // punish_type argument and the overlay stays open.
                                    PunishFragment pf = new PunishFragment();
                                    Bundle data = new Bundle();
                                    data.putInt("punish_type", 2);
                                    pf.setArguments(data);
                                    pf.show(CreateSearchActivity.this.getSupportFragmentManager(), "dialog");
                                   return;
                                }

                                Intent intent = new Intent(CreateSearchActivity.this, CreateGameActivity.class);
                                startActivity(intent);
                                // Finishes right away, so the exit animation is skipped when
                                // moving on to the create screen.
                                finish();
                            }
                        }
                    }
                    break;
                // 快速加入
                case R.id.quick_join_game_item:
                    // A failed login check leaves the overlay open with nothing further done.
                    if (LoginChecker.checkLoggedIn(CreateSearchActivity.this)) {
                        quickJoin();
                    }
                    break;
                // 关闭
                case R.id.close_btn:
                    refreshInviteDialog();
                    break;
                // 点击空白处关掉
                case R.id.main_layout:
                    refreshInviteDialog();
                    break;
                default:
                    break;
            }

        }
    }

    private void quickJoin() {
        // The search starts only when the game is found installed.
        if (GameInstallCheckStep.checkGameInstalled(this)) {
            startSearch();
        }
    }

    private void startSearch() {
        // The query is keyed by the full version string, and the returned Subscription is used
        // both for cancelling and for registration with the base activity.
        Subscription requestHandle = ConnectManager.queryFastGame(LaunchHelper.getFullVersionString(), new NetLogicApi.FastGameCallback() {

            @Override
            public void onFastGame(FastGameInfo fastGameInfo) {
                // A missing game or a game with no name counts as a failure: the event is logged,
                // a hint is shown and the loading dialog is dismissed, while the overlay stays
                // open.
                if (fastGameInfo.getGame() == null || fastGameInfo.getGame().getName() == null) {
                    StatReporter.onEvent("quick_join_game_failure");
                    Toast.makeText(CreateSearchActivity.this, R.string.quick_join_game_failure_hint, Toast.LENGTH_SHORT)
                            .show();

                    LoadingDialog.dismissDelayed();
                } else {
                    StatReporter.onEvent("quick_join_game_success");

                    GameInfo gameInfo = fastGameInfo.getGame();
                    gameInfo.setPassword("");
                    // The game is joined with an empty password, and the overlay finishes only
                    // when the join reports success.
                    GameJoiner.joinGame(CreateSearchActivity.this, gameInfo, false, this::finishOnSuccess);
                }
            }

            private void finishOnSuccess(boolean success) {
                if (success) {
                    CreateSearchActivity.this.finish();
                }
            }

            @Override
            public void onError(String message) {
                StatReporter.onEvent("quick_join_game_failure");
                LoadingDialog.dismissDelayed();
                Toast.makeText(CreateSearchActivity.this, R.string.net_request_fail_tip, Toast.LENGTH_SHORT).show();
            }
        });
        // The dialog opens after the request has started, so cancelling it can reach the handle
        // captured here.
        LoadingDialog.show(this, getString(R.string.searching_tip), dialog -> cancelSearch(requestHandle, dialog));
        // Hands the handle to the base activity's addSubscription.
        addSubscription(requestHandle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;
        // Back is consumed (returns true) and plays the exit animation in place of the default
        // immediate finish; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            refreshInviteDialog();
            rc = true;
        } else {
            rc = super.onKeyDown(keyCode, event);
        }
        return rc;
    }
}
