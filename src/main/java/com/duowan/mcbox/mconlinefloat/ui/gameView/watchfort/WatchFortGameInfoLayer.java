/*
 * Runs the in-game overlay for the watch fort game. It switches between a room-waiting view and a
 * team score view, and it drives a chain of dialogs: loading, hero select, role waiting, kill
 * messages and the result. init inflates the views, registers for sticky EventBus events and
 * installs a listener on WatchFortGameStateMgr, whose callbacks open and close those dialogs. The
 * stage read from the state manager decides what refreshView shows and what dispatchState replays.
 * Each dialog is created on first use and then reused, and onDestroy dismisses the dialogs and
 * releases the kill combo display.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.DialogBuilder;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.GameStateReporter;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ScreenshotUtil;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortGameStateMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortResultHelper;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingPlayer;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.KillComboInfoForUI;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.TeamScoreEvent;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import com.duowan.mcbox.mconlinefloat.ui.gameView.HeroEffect;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.mconlinefloat.view.WatchFortSelectHeroView;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.mconline.core.event.CoreEvents;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.session.GameSession;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.dispatch.Handler2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchFortGameInfoLayer extends BaseGameFrame {
    /**
     * Created in showHeroSelect and hidden by hideHeroSelect. It is dismissed when the role dialog
     * opens or in onDestroy.
     */
    private DialogBuilder.ViewDialog heroDialog;
    private RelativeLayout roomWaitingView = null;
    private AntixTextView roomIdText = null;
    private RelativeLayout scoreView = null;
    private AntixTextView stoneTeamScoreText = null;
    private AntixTextView witherTeamScoreText = null;
    private ImageView myselfTeamTag = null;
    private WatchFortLoadingDialog loadingDialog = null;
    private WatchFortWaitingDialog waitingDialog;
    private WatchFortResultDialog resultDialog = null;
    private WatchFortMessageDialog messageDialog = null;
    private KillComboDisplay killComboView = null;
    private HeroEffect heroEffect = null;

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(21)
    public WatchFortGameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public WatchFortGameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WatchFortGameInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchFortGameInfoLayer(Context context) {
        super(context);
        init();
    }

    @Override
    public void onPause() {
        // Only the hero effect is closed on pause, and any open dialogs stay up.
        if (this.heroEffect != null) {
            this.heroEffect.dismiss();
        }
    }

    @Override
    public void onShowNormal() {
        super.onShowNormal();
        refreshView();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        if (this.heroEffect != null) {
            this.heroEffect.dismiss();
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        if (this.heroDialog != null) {
            this.heroDialog.dismiss();
        }
        // killComboView is set in initViews during construction, so it is non-null here.
        this.killComboView.release();
    }

    @Override
    public void dispatchState() {
        // Replays whatever the current stage calls for, for example reopening the loading dialog
        // when the stage is 0.
        applyStage();
    }

    private void init() {
        // Views must exist before EventBus.register, because sticky subscribers receive the latest
        // stored event during registration and those handlers write to the views at once.
        initViews();
        BgMusicManager.getInstance().init(this.context);
        EventBusHelper.register(this);
        // Each manager callback maps to a UI step. Reset opens the loading dialog, start opens it
        // with progress, hero select opens the hero dialog, team select opens the role dialog, and
        // end shows the result.
        WatchFortGameStateMgr.getInstance().init(new WatchFortGameStateMgr.WatchFortStateListener() {
            @Override
            public void onReset() {
                WatchFortGameInfoLayer.this.onWaitingStart();
            }

            @Override
            public void onStart() {
                WatchFortGameInfoLayer.this.onGameStart();
            }

            @Override
            public void onHeroSelect() {
                WatchFortGameInfoLayer.this.showHeroSelect();
            }

            @Override
            public void onTeamSelect() {
                WatchFortGameInfoLayer.this.showRoleDialog();
            }

            @Override
            public void onStageChanged(int stage) {
            }

            @Override
            public void onGameOver() {
                // This callback closes the role dialog, marks the session as playing, registers
                // the death handler, and may show a hero effect.
                WatchFortGameInfoLayer.this.listenPlayerDeath();
                GameSession.setPlaying(true);
                WatchFortGameInfoLayer.this.hideRoleDialog();
                // The local player's hero is looked up by myUserId. StringUtils.equals is
                // null-safe, so a missing hero name simply shows no effect, and only the two named
                // heroes get a HeroEffect.
                GamingMgr.getInstance().getHeroSelect().obtainTeamInfo(info -> {
                    String localPlayerHeroName = info.getHeroName(GameContext.myUserId);
                    if (org.apache.commons.lang3.StringUtils.equals(localPlayerHeroName, "狄安娜")
                            || org.apache.commons.lang3.StringUtils.equals(localPlayerHeroName, "阿瑞斯")) {
                        WatchFortGameInfoLayer.this.heroEffect = new HeroEffect(WatchFortGameInfoLayer.this.context, 2);
                        WatchFortGameInfoLayer.this.heroEffect.show();
                    }
                });
            }

            @Override
            public void onEnd(int retCode) {
                // The effect is dismissed before the result dialog appears.
                if (WatchFortGameInfoLayer.this.heroEffect != null) {
                    WatchFortGameInfoLayer.this.heroEffect.dismiss();
                }
                WatchFortGameInfoLayer.this.onGameOver(retCode);
            }
        });
        IFloatService remoteInvoke = FloatConfig.getRemote();
        // With no remote service the privilege query is skipped. Otherwise the privilege from the
        // response is stored in the state manager.
        if (remoteInvoke != null) {
            remoteInvoke.checkPayTinyGame(14,
                    (GetTinyGamesRsp rsp) -> WatchFortGameStateMgr.getInstance().setPrivilege(rsp.data.privilege), null);
        }
    }

    private void initViews() {
        View rootView = View.inflate(this.context, R.layout.watch_fort_game_layer, null);
        addView(rootView, new LinearLayout.LayoutParams(-1, -1));
        this.scoreView = (RelativeLayout) rootView.findViewById(R.id.score_view);
        this.stoneTeamScoreText = (AntixTextView) rootView.findViewById(R.id.stone_team_score_tv);
        this.witherTeamScoreText = (AntixTextView) rootView.findViewById(R.id.wither_team_score_tv);
        this.myselfTeamTag = (ImageView) rootView.findViewById(R.id.myself_team_tag_img);
        this.roomWaitingView = (RelativeLayout) rootView.findViewById(R.id.room_waiting_view);
        this.roomIdText = (AntixTextView) rootView.findViewById(R.id.room_id_tv);
        this.killComboView = new KillComboDisplay(this.context);
        // The host reports a create stat and every other player reports a join stat.
        if (GameContext.isHost()) {
            FloatConfig.reportStat(new Object[]{"watch_fort_game_create"});
        } else {
            FloatConfig.reportStat(new Object[]{"watch_fort_game_join"});
        }
    }

    private void onWaitingStart() {
        showLoadingDialog();
    }

    private void onGameStart() {
        // The host reports progress stage 1 first. showLoadingDialog must run before startProgress
        // because it creates loadingDialog on first use.
        onCreatorStart();
        showLoadingDialog();
        this.loadingDialog.startProgress();
        if (GameContext.isHost()) {
            FloatConfig.reportStat(new Object[]{"watch_fort_game_start"});
        }
    }

    private void showHeroSelect() {
        // The loading dialog is closed so the hero picker replaces it.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        if (this.heroDialog == null) {
            this.heroDialog = DialogBuilder.with(this.context).setLayout(R.layout.dialog_watch_fort_choose_hero)
                    .create(R.id.wf_select_hero_view);
        }
        this.heroDialog.show();
        ((WatchFortSelectHeroView) this.heroDialog.getContentView()).setCallback(this::hideHeroSelect);
    }

    void hideHeroSelect() {
        // hide keeps the instance for later reuse, and it is dismissed later in showRoleDialog or
        // onDestroy.
        this.heroDialog.hide();
        hideRoleDialog();
    }

    private void showRoleDialog() {
        if (this.heroDialog != null) {
            this.heroDialog.dismiss();
        }
        // Built once. Its action plays a sound effect and confirms the role with the state
        // manager.
        if (this.waitingDialog == null) {
            this.waitingDialog = new WatchFortWaitingDialog(this.context);
            this.waitingDialog.setOnActionListener(() -> {
                BgMusicManager.getInstance().playEffect(8);
                WatchFortGameStateMgr.getInstance().confirmRole();
            });
        }
        this.waitingDialog.show();
    }

    private void hideRoleDialog() {
        // The isShowing guard skips dismissing a dialog that is not open, and refreshView runs
        // either way.
        if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }
        refreshView();
    }

    private void showMessage(String teamName, String text) {
        // A single message dialog is reused, and its title and text are replaced on each call.
        if (this.messageDialog == null) {
            this.messageDialog = new WatchFortMessageDialog(this.context);
        }
        this.messageDialog.setTitleText(teamName);
        this.messageDialog.setMessageText(text);
        this.messageDialog.show();
    }

    private void forwardEvent(CoreEvents.KillEvent event) {
        this.killComboView.showKill(event);
    }

    private void onResultShown() {
        // Reached from applyStage for any stage other than -1, 0 or 1. Unlike onGameOver, it marks
        // the result as not game-over and sets no victory flag.
        showResultDialog();
        this.resultDialog.setGameOver(false);
    }

    private void onGameOver(int retCode) {
        boolean isVictory = true;
        // The message dialog is dropped so that the next showMessage builds a fresh one.
        if (this.messageDialog != null) {
            this.messageDialog.dismiss();
            this.messageDialog = null;
        }
        if (GameContext.isHost()) {
            FloatConfig.reportStat(new Object[]{"watch_fort_game_over"});
        }
        showResultDialog();
        this.resultDialog.setGameOver(true);
        WatchFortResultDialog dialog = this.resultDialog;
        if (WatchFortResultHelper.isDefeat(retCode)) {
            isVictory = false;
        }
        // Victory is the default and becomes false only when
        // WatchFortResultHelper.isDefeat(retCode) is true.
        dialog.setVictory(isVictory);
    }

    private void listenPlayerDeath() {
        // Registers a CoreDispatcher handler for "onPlayerDied" that logs each call.
        CoreDispatcher.getInstance().register(new Handler2("onPlayerDied") {
            @Override
            public void handle(String... args) {
                com.c.a.d_2.b("====> [watchFort] I'm dead.");
                SubscriptionUtil.runOnMain(() -> {
                });
            }
        });
    }

    private void showResultDialog() {
        // Created once with the capture and exit actions. exitGame clears it so a later result
        // builds a new dialog.
        if (this.resultDialog == null) {
            this.resultDialog = new WatchFortResultDialog(this.context, this::captureScreen, this::exitGame);
        }
        this.resultDialog.show();
    }

    void captureScreen() {
        // The result dialog's window is captured first, then the native side takes a game
        // screenshot. When that finishes, the shot is saved under the name "screen_shot".
        ScreenshotUtil.capture(this.resultDialog.getWindow().getDecorView());
        NativeBridge.takeScreenShot(true, () -> ScreenshotUtil.save("screen_shot", true, null, true));
    }

    void exitGame() {
        ((Activity) this.context).finish();
        this.resultDialog.dismiss();
        this.resultDialog = null;
    }

    private void refreshView() {
        // Stage 0 or below shows the waiting view, and stage 2 or above shows scores. Stage 1
        // leaves both views as they were.
        setVisibility(View.VISIBLE);
        int stage = WatchFortGameStateMgr.getInstance().getStage();
        if (stage <= 0) {
            showRoomWaiting();
        } else if (stage >= 2) {
            showScore();
        }
    }

    private void applyStage() {
        // Stage -1 does nothing, 0 opens loading, and 1 starts the game. Every other value, for
        // example 2, shows the result.
        switch (WatchFortGameStateMgr.getInstance().getStage()) {
            case -1:
                return;
            case 0:
                onWaitingStart();
                return;
            case 1:
                onGameStart();
                return;
            default:
                onResultShown();
                return;
        }
    }

    private void showRoomWaiting() {
        this.scoreView.setVisibility(View.GONE);
        this.roomWaitingView.setVisibility(View.VISIBLE);
    }

    private void showScore() {
        this.scoreView.setVisibility(View.VISIBLE);
        this.roomWaitingView.setVisibility(View.GONE);
        // The team tag is filled in once the team info is available.
        GamingMgr.getInstance().getHeroSelect().obtainTeamInfo(this::updateTeamTag);
    }

    void updateTeamTag(HeroSelectTeamInfo info) {
        // Team 1 gets the left tag and team 2 the right one. Any other team leaves the image
        // unchanged.
        switch (info.getTeam(GameContext.myUserId)) {
            case 1:
                this.myselfTeamTag.setImageResource(R.drawable.wf_left_myself_team);
                return;
            case 2:
                this.myselfTeamTag.setImageResource(R.drawable.wf_right_myself_team);
                return;
            default:
                return;
        }
    }

    private void updateWaitingText(int playerCount) {
        // For room 123 with 3 of 8 players, the text reads "[123]3/8人等待中", with the bracketed id
        // colored #fcca03.
        this.roomIdText.setText(Html.fromHtml("<font color=\"#fcca03\">[" + String.valueOf(GameContext.roomInfo.getGameId()) + "]</font>" + playerCount + "/" + GameContext.maxPlayerCount + "人等待中"));
    }

    private void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new WatchFortLoadingDialog(this.context);
            // Back presses and outside touches cannot close it, so it closes only when
            // showHeroSelect or onDestroy dismisses it.
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(false);
        }
        this.loadingDialog.show();
    }

    private void onCreatorStart() {
        if (GameContext.isHost()) {
            reportProgress(1);
            FloatConfig.reportStat(new Object[]{"t_watch_fort_start"});
        }
    }

    public void reportProgress(int stage) {
        // The report carries the current list of player ids along with the game id and stage.
        GameStateReporter.getInstance().report(GameContext.roomInfo.getGameId(), stage, PlayerManager.getInstance().getPlayerIds());
    }

    // The host ends the game once either team has no players left.
    private void checkWinCondition(TeamScoreEvent event) {
        if (GameContext.isHost()) {
            // The two checks are independent. If both lists are empty in one event, both
            // onAttackBlock calls run, the wither check first.
            if (isTeamEliminated(event.witherPlayers)) {
                WatchFortGameStateMgr.getInstance().onAttackBlock(null, 152);
            }
            if (isTeamEliminated(event.stonePlayers)) {
                WatchFortGameStateMgr.getInstance().onAttackBlock(null, 133);
            }
        }
    }

    private boolean isTeamEliminated(List<GamingPlayer> players) {
        // A player with a non-null entity counts as still alive. An empty list never enters the
        // loop and counts as eliminated.
        for (GamingPlayer player : players) {
            if (player.entity != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Being sticky, it also gets the last score event on registration. Scores under 10 gain a
     * leading zero, so 7 shows as "07" and 12 stays "12".
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(TeamScoreEvent event) {
        int stoneScore = event.getStoneTeam().score;
        this.stoneTeamScoreText.setText(String.valueOf(stoneScore < 10 ? "0" + stoneScore : Integer.valueOf(stoneScore)));
        int witherScore = event.getWitherTeam().score;
        this.witherTeamScoreText.setText(String.valueOf(witherScore < 10 ? "0" + witherScore : Integer.valueOf(witherScore)));
        checkWinCondition(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(KillComboInfoForUI event) {
        com.c.a.d_2.b("======KillComboInfoForUI==============");
        // The message dialog opens only when the combo belongs to the local player by name, and
        // the combo display runs for everyone.
        if (org.apache.commons.lang3.StringUtils.equals(GameContext.myName, event.playerName)) {
            showMessage(event.title, event.message);
        }
        this.killComboView.showCombo(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        // Each player-list change also makes the state manager recompute its stage before the
        // waiting count is redrawn.
        super.onPlayersChanged(players);
        WatchFortGameStateMgr.getInstance().refreshStage();
        updateWaitingText(players.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(CoreEvents.KillEvent event) {
        // Kill events go straight to the kill combo display.
        forwardEvent(event);
    }
}
