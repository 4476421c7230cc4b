/*
 * Drives the red-versus-blue match overlay, moving its views through the shared GameState states:
 * 0 is waiting, 1 is the team reveal, 2 is playing and 3 is finished. Room messages on
 * GameMessageCenter channel 1 are applied to GameState and redrawn by refreshUi. Player lists from
 * EventBus rebuild the roster, and kill events from CoreDispatcher become score changes. Starting,
 * applying kills, ending on timeout and ending on game over are host steps that send the new state
 * with RedBlueSync, and the begin button is shown only to the host. A one-second Rx interval
 * counts down GameState.residueSeconds, and release must be called when the layer goes away so
 * every registration and the timer are dropped.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ScreenshotUtil;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerItem;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.jni.NativeChat;
import com.duowan.mconline.core.jni.GameMessageCenter;
import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.session.GameSession;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Handler2;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameInfoLayer extends FrameLayout {
    private Context context;
    private View layerView;
    private TextView roomIdText;
    private TextView titleTipText;
    private ImageView titleVsIcon;
    private AntixTextView redScoreText;
    private AntixTextView blueScoreText;
    private Button openListButton;
    private Button closeListButton;
    private ListView playerListView;
    private RelativeLayout listLayer;
    private PlayerListListener viewListener;
    private GameStatusListener gameStatusListener;
    private Button beginButton;
    private PlayerListAdapter playerAdapter;
    private TextView headTipText;
    private TextView normalMsgTitleText;
    private RelativeLayout killedMsgTitleLayer;
    private ShareDialog shareDialog;
    private TextView ruleButton;
    private TextView voiceButton;
    private AntixTextView redSmallScoreText;
    private AntixTextView blueSmallScoreText;
    private RelativeLayout smallScoreView;
    private RelativeLayout mainView;
    private TextView gameTimeText;

    private RuleDialog ruleDialog;

    private boolean playerListOpen;
    private ImageView redGroupImage;
    private ImageView blueGroupImage;
    private ImageView smRedGroupImage;
    private ImageView smBlueGroupImage;
    private rx.Subscription timerSubscription;
    private boolean timerRunning;

    /**
     * -1000 is a sentinel meaning the team has not been read yet; updateTeamImages fills it from
     * GameState.getMyTeam on first use, and showWinnerDialog overwrites it at each team reveal.
     */
    private int winnerSide = -1000;
    /**
     * Player list from the previous EventBus delivery; it stays null until the first one, which
     * lets onEventMainThread tell the first delivery apart from later ones.
     */
    private List<GamePlayerInfo> lastPlayers;
    // One instance, so that release can take it off the room's channel again.
    private final rx.functions.Action1<String> roomMessageListener = this::sendRoomMessage;

    public GameInfoLayer(Context context) {
        super(context);
        this.context = context;
        // Each constructor stores the context before initViews, because inflation, the adapter and
        // the dialogs all read this field.
        initViews();
    }

    public GameInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameInfoLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    public void setViewListener(PlayerListListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setGameStatusListener(GameStatusListener gameStatusListener) {
        this.gameStatusListener = gameStatusListener;
    }

    /**
     * Undoes what initGame and registerCallbacks set up: the EventBus registration, the channel-1
     * listener (the same instance, so removal matches), both named CoreDispatcher handlers, and
     * the countdown.
     */
    public void release() {
        EventBusHelper.unregister(this);
        GameMessageCenter.getInstance().removeListener(1, roomMessageListener);
        CoreDispatcher.getInstance().unregister("onPlayerKilled").unregister("sendRespawnProtectMsg");
        cancelTimer();

    }

    private void initViews() {
        // Inflated with a null root, so the layout's own root layout params are dropped and the
        // match-parent params given to addView apply instead.
        layerView = LayoutInflater.from(context).inflate(R.layout.game_player_layer, null);
        addView(layerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        headTipText = (TextView) layerView.findViewById(R.id.head_tip_tv);
        mainView = (RelativeLayout) layerView.findViewById(R.id.main_view);
        smallScoreView = (RelativeLayout) layerView.findViewById(R.id.small_score_view);
        roomIdText = (TextView) layerView.findViewById(R.id.room_id_tv);
        titleTipText = (TextView) layerView.findViewById(R.id.title_tip_tv);
        titleVsIcon = (ImageView) layerView.findViewById(R.id.title_vs_icon);
        redScoreText = (AntixTextView) layerView.findViewById(R.id.red_score_tv);
        blueScoreText = (AntixTextView) layerView.findViewById(R.id.blue_score_tv);
        redSmallScoreText = (AntixTextView) layerView.findViewById(R.id.red_score_stv);
        blueSmallScoreText = (AntixTextView) layerView.findViewById(R.id.blue_score_stv);
        openListButton = (Button) layerView.findViewById(R.id.open_list_btn);
        closeListButton = (Button) layerView.findViewById(R.id.close_list_btn);
        playerListView = (ListView) layerView.findViewById(R.id.player_list_view);
        listLayer = (RelativeLayout) layerView.findViewById(R.id.list_layer);
        beginButton = (Button) layerView.findViewById(R.id.begin_btn);
        normalMsgTitleText = (TextView) layerView.findViewById(R.id.normal_msg_title_tip);
        killedMsgTitleLayer = (RelativeLayout) layerView.findViewById(R.id.killed_msg_title_tip);
        ruleButton = (TextView) layerView.findViewById(R.id.rule_btn);
        voiceButton = (TextView) layerView.findViewById(R.id.voice_btn);
        redGroupImage = (ImageView) layerView.findViewById(R.id.red_group_img);
        blueGroupImage = (ImageView) layerView.findViewById(R.id.blue_group_img);
        smRedGroupImage = (ImageView) layerView.findViewById(R.id.sm_red_group_img);
        smBlueGroupImage = (ImageView) layerView.findViewById(R.id.sm_blue_group_img);
        gameTimeText = (TextView) layerView.findViewById(R.id.game_time_limit_loc1);

        openListButton.setOnClickListener(new ButtonClickListener());
        closeListButton.setOnClickListener(new ButtonClickListener());
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // cannot run startGame twice and broadcast two starts.
        RxView.clicks(beginButton)
           .throttleFirst(1L, TimeUnit.SECONDS)
           .subscribe(this::onStartClicked);
        ruleButton.setOnClickListener(new ButtonClickListener());
        voiceButton.setOnClickListener(new ButtonClickListener());

        // initGame touches almost every view field above, so it has to run after all of them are
        // looked up.
        initGame();
    }

    /**
     * 设置游戏剩余时间
     */
    private void setGameResidueTime(int residueSecond) {
        // 0 clears the label. Values up to 60 show seconds only, so 45 gives 剩余：45秒 and 60 gives
        // 剩余：60秒. Larger values split into minutes and seconds: 125 gives 125/60 = 2 and 125%60 =
        // 5, so 剩余：2分5秒.
        String numStr;
        if (residueSecond == 0) {
            numStr = "";
        } else if (residueSecond <= 60) {
            numStr = "剩余：" + residueSecond + "秒";
        } else {
            int minute = residueSecond / 60;
            int second = residueSecond % 60;
            numStr = String.format("剩余：%d分%d秒", minute, second);
        }
        gameTimeText.setText(numStr);
    }

    /**
     * 初始化一个新游戏
     */
    private void initGame() {
        // This registration is what lets onEventMainThread receive player lists; release
        // unregisters it.
        EventBusHelper.register(this);
        // A fresh empty list and state 0 are set before getPlayer, because updatePlayers only
        // rebuilds the roster in state 0, and refreshUi below then takes its state-0 branch.
        GameState.playerItems = new ArrayList<>();
        GameState.state = 0;
        GameState.targetScore = GameContext.targetScore;
        getPlayer();
        registerCallbacks();
        refreshUi();
        closePlayerList();
        setBeginButtonVisible(true);
        headTipText.setText(AppContext.getString2(R.string.head_tip, GameState.targetScore));
        normalMsgTitleText.setText(AppContext.getString2(R.string.win_text_tip, GameState.targetScore));
    }

    void onStartClicked(Void v) {
        startGame();
    }

    /**
     * 开始游戏
     */
    private void startGame() {
        // Teams need an even head count: 6 players pass, while 5 are refused with a toast. A
        // player who is still joining also blocks the start.
        if (GameState.playerItems.size() % 2 == 0) {
            if (!GameState.isPlayerJoining()) {
                // The message built after assignTeams carries state 1 and the new teams to the
                // room. The state-1 branch of refreshUi, which shows the reveal dialog, runs only
                // when onRoomStateUpdate applies a message.
                GameState.reset();
                GameState.state = 1;
                GameState.assignTeams();
                RedBlueSync.send(GameState.buildMessage());
                onStateChanged(1);
                FloatConfig.reportEvent("red_blue_game_start");
                // Marks the session as in a match; finishGame clears the flag again.
                GameSession.setPlaying(true);
            } else {
                ToastUtils.show("玩家正在进入游戏中");
            }
        } else {
            //房间人数必须为偶数才能开始游戏
            ToastUtils.show("房间人数必须为偶数才能开始游戏");
        }
    }

    /**
     * Hook with no body in this class; startGame calls it with 1 and returnToWaiting calls it with
     * 0.
     */
    public void onStateChanged(int state) {
    }

    /**
     * refreshUi calls this for state 2. It shows the kill-message title and head tip, hides the
     * room id and title tip, and removes the begin button.
     */
    private void showNotBegun() {
        killedMsgTitleLayer.setVisibility(View.VISIBLE);
        normalMsgTitleText.setVisibility(View.GONE);
        headTipText.setVisibility(View.VISIBLE);
        roomIdText.setVisibility(View.GONE);
        titleTipText.setVisibility(View.GONE);
        titleVsIcon.setBackgroundResource(R.drawable.vs_icon);
        setBeginButtonVisible(false);
    }

    /**
     * Showing the button also requires being host, while hiding it needs no condition.
     */
    private void setBeginButtonVisible(boolean visible) {
        if (visible) {
            if (GameContext.isHost()) {
                beginButton.setVisibility(VISIBLE);
            } else {
                beginButton.setVisibility(GONE);
            }
        } else {
            beginButton.setVisibility(GONE);
        }
    }

    /**
     * Swaps the full panel for the compact score panel and also closes the list. In state 0,
     * closing the list can make the begin button visible again.
     */
    public void showSmallScore() {
        mainView.setVisibility(GONE);
        smallScoreView.setVisibility(VISIBLE);
        closePlayerList();
    }

    public void showMainView() {
        mainView.setVisibility(VISIBLE);
        smallScoreView.setVisibility(GONE);
    }

    /**
     * refreshUi calls this for state 0. It shows the win-target title and room id, and hides the
     * kill title, head tip and all four team images.
     */
    private void showPlaying() {
        killedMsgTitleLayer.setVisibility(View.GONE);
        normalMsgTitleText.setVisibility(View.VISIBLE);
        headTipText.setVisibility(View.GONE);
        roomIdText.setVisibility(View.VISIBLE);
        titleTipText.setVisibility(View.GONE);
        redGroupImage.setVisibility(View.GONE);
        blueGroupImage.setVisibility(View.GONE);
        smRedGroupImage.setVisibility(View.GONE);
        smBlueGroupImage.setVisibility(View.GONE);
        titleVsIcon.setBackgroundResource(R.drawable.not_begin_tip);
    }

    /**
     * viewListener is used without a null check, so setViewListener must have been called first.
     * The begin button stays hidden while the list is open.
     */
    public void openPlayerList() {
        playerListOpen = true;
        ClickFeedback.perform();
        viewListener.onListToggled(true);
        listLayer.setVisibility(View.VISIBLE);
        openListButton.setVisibility(View.GONE);
        setBeginButtonVisible(false);
    }

    /**
     * This method does not notify viewListener; the close button calls onListToggled(false)
     * itself. The begin button returns only in state 0.
     */
    public void closePlayerList() {
        playerListOpen = false;
        ClickFeedback.perform();
        listLayer.setVisibility(View.GONE);
        openListButton.setVisibility(View.VISIBLE);
        if (GameState.state == 0) {
            setBeginButtonVisible(true);
        }
    }

    public boolean isPlayerListOpen() {
        return playerListOpen;
    }


    /**
     * Pulls the current room players from PlayerManager; updatePlayers acts on them only in state
     * 0 or 2.
     */
    private void getPlayer() {
        List<GamePlayerInfo> players = PlayerManager.getInstance().getPlayers();
        updatePlayers(players);
    }

    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each of the four buttons gets its own instance, and the handler branches on view id.
            // Open and close run ClickFeedback again inside openPlayerList and closePlayerList.
            ClickFeedback.perform();
            if (id == R.id.open_list_btn) {
                openPlayerList();
            } else if (id == R.id.close_list_btn) {
                viewListener.onListToggled(false);
                closePlayerList();
            } else if (id == R.id.begin_btn) {
                startGame();
            } else if (id == R.id.rule_btn) {
                // The rule dialog is created once and reused, and the isShowing check stops a
                // second show while it is open.
                if (null == ruleDialog) {
                    ruleDialog = new RuleDialog(context);
                    ruleDialog.setOnDismissListener(this::onRuleDismissed);
                }
                if (!ruleDialog.isShowing()) {
                    ruleDialog.show();
                }
            } else if (id == R.id.voice_btn) {
                ToastUtils.show("该功能暂未开放");
            }
        }

        void onRuleDismissed(DialogInterface dialog) {
            // The cast requires the layer to be built with an Activity context; the system UI is
            // hidden again after the dialog closes.
            DisplayUtils.hideSystemUi(((Activity) context).getWindow().getDecorView());
        }
    }

    private void disconnectIfNeeded() {
        // 非主机且游戏进行中时自己不在任何队伍中，断开游戏
        if (!GameContext.isHost() && GameState.state == 2 && GameState.getMyTeam() == -1) {
            // The service call is wrapped so any exception from it is only printed, and a null
            // service is skipped.
            try {
                IFloatService gameService = FloatConfig.getGameService();
                if (gameService != null) {
                    gameService.disconnectGame();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePlayers(List<GamePlayerInfo> msg) {
        // There are two modes. In state 0, with a connection and a non-empty list, the waiting
        // roster is rebuilt. In state 2, team status is refreshed and the host may broadcast.
        // States 1 and 3, or an empty list in state 0, do nothing.
        if (FloatConfig.isConnected() && null != msg && msg.size() != 0 && GameState.state == 0) {
            roomIdText.setText(AppContext.getString2(R.string.room_player_count,
                    GameContext.room.getGameId(), msg.size(), GameContext.room.maxPlayers));
            // The list is cleared in place rather than replaced, because the adapter was built on
            // this same list object and notifyDataSetChanged relies on that.
            GameState.playerItems.clear();
            // Two passes put the room creator first and everyone else after in received order;
            // players A, B (creator), C become B, A, C.
            for (int i = 0; i < msg.size(); i++) {
                if (GameContext.room.creatorId == msg.get(i).id) {
                    PlayerItem item = new PlayerItem();
                    item.info = msg.get(i);
                    item.isCreator = true;
                    GameState.playerItems.add(item);
                }
            }
            for (int i = 0; i < msg.size(); i++) {
                if (GameContext.room.creatorId != msg.get(i).id) {
                    PlayerItem item = new PlayerItem();
                    item.info = msg.get(i);
                    item.isCreator = false;
                    GameState.playerItems.add(item);
                }
            }

            // Flags the entry whose id matches the local user, so the adapter can mark it.
            for (int i = 0; i < GameState.playerItems.size(); i++) {
                if (GameContext.user.getUserId() == GameState.playerItems.get(i).info.id) {
                    GameState.playerItems.get(i).isSelf = true;
                }
            }

            // The adapter is built on the first non-empty list in state 0, and later calls only
            // notify it.
            if (playerAdapter == null) {
                playerAdapter = new PlayerListAdapter(context, GameState.playerItems, GameContext.room.maxPlayers);
                playerListView.setAdapter(playerAdapter);
            } else {
                playerAdapter.notifyDataSetChanged();
            }
        } else if (GameState.state == 2) {
            // During play, statuses are cleared and reapplied from the new list. When tryEnterGame
            // returns false on the host (the game is not over), the host marks the state changed
            // and broadcasts it, so joins and leaves reach every client.
            GameState.resetPlayerStatus();
            GameState.updatePlayers(msg);
            if (!tryEnterGame() && GameContext.isHost()) {
                GameState.changed = true;
                RedBlueSync.send(GameState.buildMessage());
            }
        }
    }

    private void refreshUi() {
        // Central redraw after every state change. The switch does the work for each state, and
        // then both score pairs and the two target texts are written whatever the state.
        switch (GameState.state) {
            case 0:
                // GameState.reset runs on every state-0 refresh, including the return from a
                // finished match.
                GameState.reset();
                showPlaying();
                break;

            case 1:
                // State 1 shows the team reveal, and that dialog's finish callback moves this
                // device to state 2.
                showWinnerDialog();
                break;

            case 2:
                // State 2 can be refreshed by many room messages, so the status callback and
                // countdown start only while timerRunning is false. The countdown starts from
                // GameState.residueSeconds as it stands after the message, and gameStatusListener
                // must already be set.
                GameState.syncTeams();
                GameState.syncScores();
                showNotBegun();
                // On the host, this may switch straight to state 3 and broadcast when the match is
                // already over.
                tryEnterGame();
                if (!timerRunning) {
                    gameStatusListener.onStatusChanged(GameState.state);
                    startTimer(GameState.residueSeconds);
                }
                updateTeamImages();
                break;

            case 3:
                // finishGame sets state 3 again itself, so the status callback and share dialog
                // run on each device.
                finishGame();
                break;

            default:
                break;
        }
        if (playerAdapter != null) {
            playerAdapter.notifyDataSetChanged();
        }
        // Concatenating with an empty string turns the int score into text.
        redSmallScoreText.setText(GameState.redScore + "");
        blueSmallScoreText.setText(GameState.blueScore + "");
        redScoreText.setText(GameState.redScore + "");
        blueScoreText.setText(GameState.blueScore + "");
        headTipText.setText(AppContext.getString2(R.string.head_tip, GameState.targetScore));
        normalMsgTitleText.setText(AppContext.getString2(R.string.win_text_tip, GameState.targetScore));
    }

    /**
     * The countdown stops before the state is set, so no late tick runs after the end. Only the
     * host reports the status, and every device then notifies, shows the share dialog and leaves
     * playing mode.
     */
    private void finishGame() {
        setGameResidueTime(0);
        cancelTimer();
        GameState.state = 3;
        GameState.endTime = System.currentTimeMillis();
        if (GameContext.isHost()) {
            GameState.reportStatus(12);
        }
        gameStatusListener.onStatusChanged(GameState.state);
        showShareDialog();
        GameSession.setPlaying(false);
    }

    private void cancelTimer() {
        // Clearing timerRunning lets the state-2 branch of refreshUi start a new countdown, and
        // the label is blanked as well.
        SubscriptionUtil.cancelSubscription(timerSubscription);

        timerRunning = false;
        setGameResidueTime(0);
    }

    /**
     * Receives GameState.state after each transition this layer performs.
     */
    public interface GameStatusListener {
        void onStatusChanged(int state);
    }

    /**
     * Called with true when the list opens and with false when the close button is pressed.
     */
    public interface PlayerListListener {
        void onListToggled(boolean open);
    }

    /**
     * Public way back to state 0. The countdown stops first so no tick fires after the reset, then
     * the view redraws, the list closes and the listener is told.
     */
    public void resetGame() {
        cancelTimer();
        GameState.state = 0;
        refreshUi();
        closePlayerList();
        gameStatusListener.onStatusChanged(GameState.state);
    }

    /**
     * 显示自己所在的队伍，对话框结束后正式开始游戏
     */
    private void showWinnerDialog() {
        // A share dialog left from the previous match is dismissed and dropped first, so it does
        // not stay above the new reveal.
        if (null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        closePlayerList();
        GameState.changed = true;
        // The local team is captured here, and updateTeamImages reuses this value for the badge
        // during play.
        winnerSide = GameState.getMyTeam();
        WinnerDialog winnerDialog = new WinnerDialog(context);
        winnerDialog.setSide(winnerSide);
        // Neither back nor an outside touch closes it, so the only way on is the finish listener
        // that starts the match.
        winnerDialog.setCancelable(false);
        winnerDialog.setCanceledOnTouchOutside(false);
        winnerDialog.show();
        winnerDialog.setOnFinishListener(this::onGameStarted);
    }

    /**
     * Each device enters state 2 locally when its reveal dialog finishes, stamps the start time
     * and starts a 1500-second countdown (25 minutes). Only the host broadcasts the new state.
     */
    void onGameStarted() {
        GameState.state = 2;
        GameState.startTime = System.currentTimeMillis();
        startTimer(1500);
        if (GameContext.isHost()) {
            RedBlueSync.send(GameState.buildMessage());
        }
        gameStatusListener.onStatusChanged(GameState.state);
    }

    private void updateTeamImages() {
        // The first call in play reads the team if no reveal set it. Values other than 1 or 2,
        // such as -1, leave the images as they are.
        if (winnerSide == -1000) {
            winnerSide = GameState.getMyTeam();
        }

        if (winnerSide == 1) {
            redGroupImage.setVisibility(View.VISIBLE);
            smRedGroupImage.setVisibility(View.VISIBLE);
            blueGroupImage.setVisibility(View.GONE);
            smBlueGroupImage.setVisibility(View.GONE);
        } else if (winnerSide == 2) {
            redGroupImage.setVisibility(View.GONE);
            smRedGroupImage.setVisibility(View.GONE);
            blueGroupImage.setVisibility(View.VISIBLE);
            smBlueGroupImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any earlier countdown is cancelled first, so two intervals never run together. Ticks are
     * made on the computation scheduler and handled on the main thread, because onTimerTick
     * changes views. With backpressure drop, ticks the main thread cannot take are discarded
     * instead of queued.
     */
    private void startTimer(int residueSecond) {
        cancelTimer();
        GameState.residueSeconds = residueSecond;
        timerSubscription = rx.Observable.interval(1L, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::onTimerTick);

        timerRunning = true;
    }

    void onTimerTick(Long tick) {
        // Each tick removes one second, for example 3 → 2 → 1 → 0. At 0 or below, the host ends
        // the match by timeout and broadcasts state 3, and every device stops its own countdown
        // before the label is written.
        GameState.residueSeconds--;
        if (GameState.residueSeconds <= 0) {
            if (GameContext.isHost()) {
                GameState.finishByTimeout();
                GameState.state = 3;
                RedBlueSync.send(GameState.buildMessage());
            }
            cancelTimer();
        }
        setGameResidueTime(GameState.residueSeconds);
    }

    /**
     * 主机判定游戏已结束时切换到结算状态并同步
     */
    public boolean tryEnterGame() {
        // Returns true only on the host when GameState reports the match is over; in that case
        // state 3 is set and broadcast, and clients always get false.
        boolean canEnter = false;
        if (GameContext.isHost() && GameState.isGameOver()) {
            GameState.state = 3;
            RedBlueSync.send(GameState.buildMessage());
            canEnter = true;
        }
        return canEnter;
    }

    /**
     * 显示结束后分享的对话框
     */
    private void showShareDialog() {
        // No second dialog is created while one is showing. The two callbacks handed in are share
        // and close, and both lead back to state 0.
        if (null == shareDialog || !shareDialog.isShowing()) {
            shareDialog = new ShareDialog(context,
                    this::shareScreenshot,
                    this::closeShareDialog);
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();
        }
    }

    /**
     * shareDialog must be non-null here. It is cleared after dismissing so that showWinnerDialog
     * and showShareDialog start fresh next time.
     */
    void closeShareDialog() {
        returnToWaiting();
        shareDialog.dismiss();
        shareDialog = null;
    }

    void shareScreenshot() {
        returnToWaiting();
        // The capture reads the share dialog's decor view, so the dialog must stay open until
        // after capture and share, and only then is it dismissed.
        ScreenshotUtil.capture(shareDialog.getWindow().getDecorView());
        NativeBridge.share(true, ShareTargetProvider.getTarget());
        shareDialog.dismiss();
        shareDialog = null;
    }

    /**
     * Sets state 0 and redraws with the state-0 branch. It then reloads players, which
     * updatePlayers now accepts because the state is 0, closes the list, shows the begin button to
     * the host and notifies the listener.
     */
    private void returnToWaiting() {
        GameState.state = 0;
        refreshUi();
        getPlayer();
        onStateChanged(0);
        closePlayerList();
        setBeginButtonVisible(true);
        gameStatusListener.onStatusChanged(GameState.state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> list) {
        // The first delivery only announces the local user, and only if their VIP has not expired.
        // Later deliveries announce each other player with unexpired VIP who is new, or whose
        // previous entry had expired VIP; a VIP who was already present is not announced again.
        if (lastPlayers != null) {
            for (GamePlayerInfo it : list) {
                if (it.id == GameContext.user.getUserId()) {
                    continue;
                }
                boolean showJoinTip = true;
                for (GamePlayerInfo lastPlayer : lastPlayers) {
                    if (it.id == lastPlayer.id) {
                        if (!lastPlayer.vipIsExpire) {
                            showJoinTip = false;
                        }
                        break;
                    }
                }
                if (!it.vipIsExpire && showJoinTip) {
                    ToastUtil.showVipJoined(it.nickName);
                }
            }
        } else {
            if (!GameContext.user.isVipIsExpire()) {
                ToastUtil.showVipJoined(GameContext.user.getNickName());
            }
        }
        // Kept so the next delivery can be compared with it before the roster is updated.
        lastPlayers = list;
        updatePlayers(list);
    }

    /**
     * Called from initGame; release removes this same listener instance and both handler names.
     */
    public void registerCallbacks() {
        GameMessageCenter.getInstance()
                .addListener(1, roomMessageListener);

        CoreDispatcher.getInstance()
                .register(new Handler2("onPlayerKilled", 2) {
                    @Override
                    public void handle(String... args) {
                        // The two arguments are looked up as teams, and the callback runs on the
                        // main thread. Only the host outside state 3 applies the kill and
                        // broadcasts the new scores.
                        bindScoreUpdate(args[0], args[1], (firstTeam, secondTeam) -> {
                            if (GameContext.isHost() && GameState.state != 3) {
                                GameState.applyKill(firstTeam, secondTeam);
                                RedBlueSync.send(GameState.buildMessage());
                            }
                        });
                    }
                })
                .register(new Handler2("sendRespawnProtectMsg", 1) {
                    @Override
                    public void handle(String... args) {
                        // A Minecraft formatting code that colours the whole chat line.
                        String prefix = "§d";
                        String str = args[0];
                        // args[0] identifies the respawned player, and PlayerManager.findPlayer
                        // resolves it to a display name.
                        NativeChat.sendMessage(
                            prefix + PlayerManager.getInstance().findPlayer(str).name + "已复活并进入8秒无敌状态", false);
                    }
                });
    }

    /**
     * Handling is posted to the main thread because it changes views.
     */
    void sendRoomMessage(String s) {
        SubscriptionUtil.runOnMain(() -> onRoomStateUpdate(s));
    }

    /**
     * The message is applied before the redraw, and the disconnect check runs last so it reads the
     * updated state and team.
     */
    void onRoomStateUpdate(String msgStr) {
        GameState.applyMessage(msgStr);
        refreshUi();
        disconnectIfNeeded();
    }

    /**
     * Both teams are looked up on the calling thread, and the callback then runs on the main
     * thread with them, in argument order.
     */
    final void bindScoreUpdate(String redTeamUuid, String blueTeamUuid, rx.functions.Action2<Integer, Integer> callback) {
        int redTeam = PlayerManager.getInstance().getTeam(redTeamUuid);
        int blueTeam = PlayerManager.getInstance().getTeam(blueTeamUuid);
        SubscriptionUtil.runOnMain(() -> callback.call(redTeam, blueTeam));
    }
}
