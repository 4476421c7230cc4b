/*
 * Screen shown to a host after a game is created: it displays the room id, offers QQ and WeChat
 * share buttons and starts the game. The room comes from GameState, and the world and game config
 * come from optional intent extras. Start runs a ping test whose progress ticks are reported to
 * the server, and the first tick launches the hosted game. A loading dialog stays up meanwhile;
 * cancelling it stops the test, and its dismissal, whichever way it happens, finishes this screen.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.HostGameController;
import com.duowan.zaltalix.core.probe.PingTester;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.state.GameState;
import com.a.a.b_2;

import rx.Subscription;

public class ShareActivity extends BaseActivity {

    private WorldItem world = null;

    private GameConfigParams gameConfig = null;

    private Animation slideInAnimation = null;

    private ShareHelper shareHelper = null;

    /**
     * Read from GameState in onCreate and used by the ping listener for every report; GameState
     * must already hold a game, since getId is called right away.
     */
    GameInfo gameInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_share);
        gameInfo = GameState.getInfo();
        initButtons();
        readIntentExtras();
        showRoomId(gameInfo.getId());
        playEnterAnimation();
    }

    private void showRoomId(int roomId) {
        final TextView roomIdText = (TextView) findViewById(R.id.roomid_textview);
        if (roomIdText != null) {
            // Fills the room id into a localized format string; the text view is optional in the
            // layout and skipped if absent.
            String text = String.format(getResources().getString(R.string.dialog_share_roomid), roomId);
            roomIdText.setText(text);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are optional; a missing gameConfig reaches ShareHelper as null.
        if (intent.hasExtra("mapItem")) {
            world = (WorldItem) intent.getSerializableExtra("mapItem");
        }
        if (intent.hasExtra("gameConfig")) {
            gameConfig = (GameConfigParams) intent.getParcelableExtra("gameConfig");
        }

        // Created here, so share buttons only work after onCreate has run readIntentExtras.
        shareHelper = new ShareHelper(this, gameConfig);
    }

    private void initButtons() {
        ImageButton qqButton = (ImageButton) findViewById(R.id.qq_button);
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteQq(v);
            }
        });

        ImageButton weixinButton = (ImageButton) findViewById(R.id.weixin_friend_button);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteWeixinFriend(v);
            }
        });

        ImageButton weixinCircleButton = (ImageButton) findViewById(R.id.weixin_circle_button);
        weixinCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteWeixinCircle(v);
            }
        });

        Button startGame = (Button) findViewById(R.id.start_game_button);
        startGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(v);
            }
        });
    }

    private void startGame(View v) {
        // The subscription is kept so both onDestroy and the dialog's cancel listener can stop the
        // ping test.
        final Subscription subscription = new PingTester().startPing(5L, new PingTester.PingListener() {
            @Override
            public void onSpeed(int speed) {
            }

            @Override
            public void onProgress(final int rate, final int fail, int time) {
                b_2.a("====> rate:%dKB/s | failure:%d", rate, fail);
                // Each tick reports rate and failures to the server for this room from the
                // listener's thread, then updates local state on the UI thread.
                NetLogicApi.reportGameUps(gameInfo.getId(), rate);
                NetLogicApi.reportGameError(gameInfo.getId(), fail);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUps(rate, fail);
                    }
                });
            }

            // Per listener, so each tap of the start button builds a new listener whose first tick
            // starts the host controller.
            private boolean started = false;

            // Runs on the UI thread on every progress tick. The first call launches the game and
            // each call resets the 5000 ms delayed dismiss of the loading dialog.
            final void updateUps(int rate, int fail) {
                GameState.update(gameInfo.getId(), rate, fail);
                GameConfigParams gameConfigParams = GameState.config;
                if (gameConfigParams != null) {
                    gameConfigParams.setUps(rate);
                }
                LoadingDialog.dismissDelayed(5000L);
                if (!started) {
                    started = true;
                    HostGameController.getInstance().start();
                }
            }
        });
        addSubscription(subscription);
        // Shown after the ping starts; cancel stops the ping, and dismissal, whether by cancel or
        // by the delayed dismiss from updateUps, finishes the activity.
        LoadingDialog.showDialog(this, getString(R.string.enter_game_tip),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelStartGame(subscription, dialog);
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDialogDismissed(dialog);
                    }
                });
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Leaving this screen is tied to the dialog closing, so the user does not come back to the
        // share screen.
        finish();
    }

    /**
     * Stops only the ping subscription; the dialog parameter is unused.
     */
    static void cancelStartGame(Subscription subscription, DialogInterface dialog) {
        SubscriptionUtil.cancelSubscription(subscription);
    }

    public final void inviteWeixinFriend(View v) {
        shareHelper.shareToWeixinFriend();
        // Each share reports the same event with the channel name as its value.
        StatReporter.reportEvent("invite_player_outer", "weixin_friend");
    }

    public final void inviteQq(View v) {
        shareHelper.shareToQq();
        StatReporter.reportEvent("invite_player_outer", "qq");
    }

    private void inviteWeixinCircle(View v) {
        shareHelper.shareToWeixinCircle();
        StatReporter.reportEvent("invite_player_outer", "weixin_circle");
    }

    private void playEnterAnimation() {
        // Slides the main layout up from the bottom when the screen opens.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.startAnimation(slideInAnimation);
    }
}
