/*
 * Runs the in-game overlay for a vocation match. It shows the room and player list before a round,
 * then moves the round through the integer WarVGameData.state: 0 waiting in the room, 1 loading, 2
 * choosing a vocation, 3 playing with a countdown, 4 finished. The host changes the state and
 * broadcasts it with WarVMessenger.sendState. Channel-2 room messages go through parseState and
 * then refreshState on the main thread, and refreshState opens the dialog or view for the new
 * state. Native kill, death and respawn events arrive through CoreDispatcher handlers, and player
 * lists arrive as EventBus posts.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.GameStateReporter;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ScreenshotUtil;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.mconlinefloat.manager.base.BaseGameManager;
import com.duowan.mcbox.mconlinefloat.manager.base.SkinManager;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.jni.PlayerControl;
import com.duowan.mconline.core.event.GameDisconnectedEvent;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.jni.NativeChat;
import com.duowan.mconline.core.jni.GameMessageCenter;
import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.zaltalix.core.model.wov.Vocation;
import com.duowan.mconline.core.nametag.VocationNameTag;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Handler2;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor ends in initView, so each instance is inflated and registered on creation.
 * setViewListener and setGameStatusListener must be called before the list is opened or the round
 * leaves state 0, because those paths call the listeners without a null check.
 */
public class WarVGameInfoLayer extends FrameLayout {

    private Context context = null;
    private View rootView = null;

    private AntixTextView roomIdTv = null;
    private Button openListBtn = null;
    private RelativeLayout bottomLayer = null;
    private ListView playerListView = null;
    private AntixTextView myKilledTv = null;
    private AntixTextView myDeadTv = null;
    private AntixTextView myKilledStv = null;
    private AntixTextView myDeadStv = null;
    private RelativeLayout killedMsgTitleTip = null;
    private RelativeLayout listLayer = null;
    private ViewListener viewListener = null;
    private GameStatusListener gameStatusListener = null;
    private Button beginBtn = null;
    private WarVPlayerAdapter playerAdapter = null;
    private WarVResultDialog loadingDialog = null;
    private TextView ruleBtn = null;
    private RelativeLayout smallScoreView = null;
    private RelativeLayout mainView = null;
    /**
     * Mirrors whether the player list layer is shown; only openList and closeList change it.
     */
    private boolean listOpen = false;
    private rx.Subscription subscription = null;
    /**
     * True while the one-second interval subscription is live. startCountdown returns early on it,
     * so a repeated state-3 refresh or a respawn never restarts the clock mid-round.
     */
    private boolean countdownRunning = false;
    /**
     * Set on the first state-4 refresh and cleared by the state-0 refresh, so finishGame runs once
     * per round however many state-4 messages arrive.
     */
    private boolean gameFinished = false;

    private TextView residueTimeTv= null;

    private WarVKillMessageView killFeed = null;

    /**
     * Set by the onPlayerDied handler and consumed in setRoleInfo, which then calls
     * PlayerControl.respawn once the player has a vocation again.
     */
    private boolean justDied = false;

    /**
     * Starts empty and is filled from PlayerManager on the first setRoleInfo; the empty check
     * skips the lookup afterwards.
     */
    private String cachedNickName = "";
    /**
     * Set when a vocation dialog opens and cleared when it reports back, so dialogs never stack;
     * while it is set, the killed dialog is also held back.
     */
    private boolean vocationDialogShowing = false;
    private WarVRuleDialog ruleDialog = null;

    /**
     * Built on the first death and reused for later deaths, keeping its two listeners.
     */
    private WarVKilledDialog killedDialog = null;

    /**
     * The previous EventBus player list, compared with the next one to find players who joined or
     * newly became VIP; null until the first post.
     */
    private List<GamePlayerInfo> lastPlayers = null;
    // One instance each, so that destroy can take them off the room's channels again.
    private final rx.functions.Action1<String> playerEventListener = this::onPlayerEvent;
    /**
     * Channel-3 payloads are moved onto the main thread before WarVGameData.parseEvent reads them.
     */
    private final rx.functions.Action1<String> vocationListener = state -> SubscriptionUtil.runOnMain(() -> WarVGameData.parseEvent(state));

    public interface ViewListener{
        public void onListVisibilityChanged(boolean visibilty);
    }

    public interface GameStatusListener{
        public void onGameStateChanged(int state);
    }

    public void setViewListener(ViewListener listener){
        viewListener = listener;
    }

    public void setGameStatusListener(GameStatusListener listener){
        gameStatusListener = listener;
    }

    public WarVGameInfoLayer(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WarVGameInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WarVGameInfoLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public WarVGameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Undoes what initView registered: the EventBus subscriber, both message-center channels and
     * the three named CoreDispatcher handlers. It then stops the countdown, releases the kill feed
     * and clears WarVGameData.sessionRecords, so they do not carry into a later layer.
     */
    public void destroy() {
        EventBusHelper.unregister(this);
        GameMessageCenter.getInstance().removeListener(2, playerEventListener);
        GameMessageCenter.getInstance().removeListener(3, vocationListener);
        // These names must match the handlers registered in registerListeners; renaming one there
        // without renaming it here leaves the old handler registered.
        CoreDispatcher.getInstance().unregister("onPlayerKilled").unregister("onPlayerDied").unregister("onPlayerRespawn");
        stopCountdown();
        killFeed.release();
        WarVGameData.sessionRecords.clear();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The layout is inflated without a parent and added by hand with MATCH_PARENT params, so
        // it fills this FrameLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.war_vgame_layer, null);
        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        myKilledTv = (AntixTextView) rootView.findViewById(R.id.my_killed_tv);
        myDeadTv = (AntixTextView) rootView.findViewById(R.id.my_dead_tv);
        myKilledStv = (AntixTextView) rootView.findViewById(R.id.my_killed_stv);
        myDeadStv = (AntixTextView) rootView.findViewById(R.id.my_dead_stv);
        mainView = (RelativeLayout) rootView.findViewById(R.id.main_view);
        smallScoreView = (RelativeLayout) rootView.findViewById(R.id.small_score_view);
        roomIdTv = (AntixTextView) rootView.findViewById(R.id.room_id_tv);
        openListBtn = (Button) rootView.findViewById(R.id.open_list_btn);
        bottomLayer = (RelativeLayout) rootView.findViewById(R.id.bottom_layer);
        playerListView = (ListView) rootView.findViewById(R.id.player_list_view);
        listLayer = (RelativeLayout) rootView.findViewById(R.id.list_layer);
        beginBtn = (Button) rootView.findViewById(R.id.begin_btn);
        ruleBtn = (TextView) rootView.findViewById(R.id.rule_btn);
        killedMsgTitleTip = (RelativeLayout) rootView.findViewById(R.id.killed_msg_title_tip);
        residueTimeTv = (TextView) rootView.findViewById(R.id.game_time_limit_loc1);

        openListBtn.setOnClickListener(new ViewClickListener());
        bottomLayer.setOnClickListener(new ViewClickListener());
        // Clicks are throttled to one per second, so a double tap cannot call startGame twice
        // before the state leaves 0.
        RxView.clicks(beginBtn)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(this::onBeginClicked);
        ruleBtn.setOnClickListener(new ViewClickListener());

        // Resets the shared game data to state 0 with a fresh player list, registers the
        // subscriber and listeners, and fills the list from PlayerManager before the remaining
        // setup runs.
        init();
        initBus();

        killFeed = new WarVKillMessageView(context);
        BgMusicManager.getInstance().init(context);

        getIsPayGame();

        // Vocation resources load in the background; emitted results are ignored here and errors
        // are only printed.
        WarVResourceLoader.getInstance().load()
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(list -> { }, Throwable::printStackTrace);

        WarVGameData.init(context);

        if(GameContext.isHost()){
            FloatConfig.reportEvent(new Object[]{"war_vgame_create"});
        } else {
            FloatConfig.reportEvent(new Object[]{"war_vgame_join"});
        }
    }

    void onBeginClicked(Void view) {
        startGame();
    }

    private void initBus(){
        // Clears the base game manager, then installs a skin loader that SkinManager calls with a
        // skin url.
        BaseGameManager.getInstance().reset();
        // skin images are fetched by url off the main thread
        SkinManager.getInstance().setSkinLoader(url -> rx.Observable.just(url)
                .filter(path -> !TextUtils.isEmpty(path))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(path -> {
                    // An empty path is filtered out, so the observable completes without a value.
                    // A failed download emits a null bitmap rather than an error.
                    Bitmap bitmap;
                    try {
                        bitmap = Picasso.with(AppContext.getApplication()).load(path).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                    return bitmap;
                }));
    }

    /**
     * Asks the float service about tiny game 13 and stores the returned privilege in
     * WarVGameData.privilege. With no IPC client the privilege keeps its old value. finishGame
     * passes the same 13 to reportResult.
     */
    private void getIsPayGame(){
        IFloatService client = FloatConfig.getIpcClient();
        if(client != null){
            client.checkPayTinyGame(13, (GetTinyGamesRsp rsp) -> WarVGameData.privilege = rsp.data.privilege, null);
        }
    }

    private void setGameResidueTime(int residueTime){
        // Zero clears the label, up to 60 shows seconds only, and larger values are split into
        // minutes and seconds. For example, 45 gives "剩余：45秒", and 125 gives 125/60 = 2 and 125%60
        // = 5, so "剩余：2分5秒".
        if(residueTime == 0){
            residueTimeTv.setText("");
        } else if(residueTime <= 60) {
            residueTimeTv.setText("剩余：" + residueTime + "秒");
        } else {
            residueTimeTv.setText(String.format("剩余：%d分%d秒", residueTime/60, residueTime%60));
        }
    }

    /**
     * Replaces the shared player list and forces state 0 before anything reads them. refreshState
     * then resets the room view, and closeList brings back the begin button for the host.
     */
    private void init() {
        EventBusHelper.register(this);
        WarVGameData.players = new ArrayList<>();
        WarVGameData.state = 0;

        getPlayer();
        registerListeners();
        refreshState();
        closeList();
        setBeginVisible(true);

        VocationNameTag.reset();
    }

    /**
     * Reached from the begin button, which only the host sees. It needs at least two players and
     * nobody still entering. It then resets per-player data, moves to state 1, stamps the start
     * time, broadcasts the state and reports 1. With one player in the room only the toast appears
     * and nothing changes.
     */
    private void startGame() {
        if(WarVGameData.players.size() < 2){
            ToastUtils.show("房间人数必须2个人以上才能开始游戏");
            return;
        }
        if(WarVGameData.isPlayerEntering()){
            ToastUtils.show("玩家正在进入游戏中");
            return;
        }
        WarVGameData.resetPlayers();
        WarVGameData.state = 1;
        WarVGameData.startTime = System.currentTimeMillis();
        WarVGameData.onGameStart();
        WarVMessenger.sendState(WarVGameData.buildState());
        reportGameState(1);

        FloatConfig.reportEvent(new Object[]{"war_vgame_start"});

        // Marks the native game as running on the host right away, without waiting for the state-1
        // refresh.
        PlayerControl.setGameRunning(true);
    }

    /**
     * Sends the given state together with the room's game id and the current player ids from
     * PlayerManager.
     */
    public void reportGameState(int state) {
        GameStateReporter.getInstance().report(GameContext.roomInfo.getGameId(), state, PlayerManager.getInstance().getPlayerIds());
    }

    private void hideRoomInfo(){
        roomIdTv.setVisibility(View.GONE);
        setBeginVisible(false);
    }

    /**
     * Passing true shows the button only to the host; passing false hides it for everyone.
     */
    private void setBeginVisible(boolean visible){
        if(visible){
            if(GameContext.isHost()){
                beginBtn.setVisibility(View.VISIBLE);
            } else {
                beginBtn.setVisibility(View.GONE);
            }
        } else {
            beginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Also collapses the list, so it is not left open behind the compact score view.
     */
    public void showSmallScore(){
        mainView.setVisibility(View.GONE);
        smallScoreView.setVisibility(View.VISIBLE);
        closeList();
    }

    public void showMainView(){
        mainView.setVisibility(View.VISIBLE);
        smallScoreView.setVisibility(View.GONE);
    }

    /**
     * Brings back the room label and clears the timer text and kill-title tip left from a round.
     */
    private void resetRoomView() {
        residueTimeTv.setText("");
        killedMsgTitleTip.setVisibility(View.GONE);
        roomIdTv.setVisibility(View.VISIBLE);

    }

    /**
     * Notifies the view listener, swaps the open button for the rule button and hides the begin
     * button. The kill-message title tip appears only while playing in state 3.
     */
    public void openList() {
        listOpen = true;
        WarVClickSound.play();
        viewListener.onListVisibilityChanged(true);
        listLayer.setVisibility(View.VISIBLE);
        openListBtn.setVisibility(View.GONE);
        ruleBtn.setVisibility(View.VISIBLE);
        setBeginVisible(false);

        if (WarVGameData.state == 3) {
            killedMsgTitleTip.setVisibility(View.VISIBLE);
        } else {
            killedMsgTitleTip.setVisibility(View.GONE);
        }
    }

    /**
     * The begin button returns only in state 0, so closing the list mid-round never offers a
     * restart. Unlike openList, this does not notify the view listener; the bottom-layer click
     * does that itself.
     */
    public void closeList() {
        listOpen = false;
        WarVClickSound.play();
        killedMsgTitleTip.setVisibility(View.GONE);

        listLayer.setVisibility(View.GONE);
        openListBtn.setVisibility(View.VISIBLE);
        ruleBtn.setVisibility(View.GONE);

        if (WarVGameData.state == 0) {
            setBeginVisible(true);
        }
    }

    public boolean isListOpen(){
        return listOpen;
    }

    private void getPlayer() {
        updatePlayerList(PlayerManager.getInstance().getPlayers());
    }

    /**
     * A non-host client that is playing but can no longer find itself in the game data disconnects
     * and posts GameDisconnectedEvent. With no IPC client nothing happens.
     */
    private void checkDisconnect(){
        if(!GameContext.isHost() &&
                WarVGameData.state == 3 &&
                WarVGameData.indexOfMe() == -1){
            IFloatService client = FloatConfig.getIpcClient();
            if(client != null){
                client.disconnectGame();
                EventBusHelper.post(new GameDisconnectedEvent());
            }
        }
    }

    /**
     * Rebuilds the room list only in state 0, inside a room, with a non-empty list. In state 3 the
     * list is merged into the game data instead, and the host either ends the round through
     * tryEnterGameOver or rebroadcasts the updated state. In states 1, 2 and 4, and for a null or
     * empty list, the update is dropped.
     */
    private void updatePlayerList( List<GamePlayerInfo> players) {
        if(!FloatConfig.isInRoom() || players == null || players.size() == 0 || WarVGameData.state != 0){
            if(WarVGameData.state == 3){
                WarVGameData.prepareUpdate();
                WarVGameData.updatePlayers(players);

                if(!tryEnterGameOver() && GameContext.isHost()){
                    WarVMessenger.sendState(WarVGameData.buildState());
                }
            }
            return;
        }

        roomIdTv.setText( AppContext.getString2(R.string.room_player_count, GameContext.roomInfo.getGameId(), players.size(), GameContext.roomInfo.maxPlayers));

        //更新房间数据
        WarVGameData.players.clear();
        // Two passes put the room creator first and everyone else after, in received order. For
        // creator id 7 and incoming ids 3, 7, 5, the list becomes 7, 3, 5.
        for (int i = 0; i < players.size(); i++) {
            if (GameContext.roomInfo.creatorId == players.get(i).id) {
                WarVPlayerData info = new WarVPlayerData();
                info.info = players.get(i);
                info.isCreator = true;
                WarVGameData.players.add(info);
            }
        }
        for (int i = 0; i < players.size(); i++) {
            if (GameContext.roomInfo.creatorId != players.get(i).id) {
                WarVPlayerData info = new WarVPlayerData();
                info.info = players.get(i);
                info.isCreator = false;
                WarVGameData.players.add(info);
            }
        }

        //获取自己数据
        for (int i = 0; i < WarVGameData.players.size(); i++) {
            // Every entry whose id equals the local user id is flagged as self, so a duplicated id
            // flags both entries.
            if (GameContext.myInfo.getUserId() == WarVGameData.players.get(i).info.id) {
                WarVGameData.players.get(i).isSelf = true;
            }
        }

        // The adapter is built once over WarVGameData.players; later rebuilds clear and refill
        // that same list object, so a notify redraws it.
        if (playerAdapter == null) {
            playerAdapter = new WarVPlayerAdapter(context, WarVGameData.players, GameContext.roomInfo.maxPlayers);
            playerListView.setAdapter(playerAdapter);
        } else {
            playerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Only the host can end the round here. It sets state 4 and broadcasts it, and returning true
     * tells updatePlayerList not to send a second state.
     */
    public boolean tryEnterGameOver(){
        if(GameContext.isHost() && WarVGameData.isGameOver()){
            //进入游戏结束状态
            WarVGameData.state = 4;
            WarVMessenger.sendState(WarVGameData.buildState());
            return true;
        }
        return false;
    }


    /**
     * Applies whatever WarVGameData.state holds to the view. It runs after local changes and after
     * every parsed room message, so each case must cope with the same state arriving more than
     * once.
     */
    private void refreshState() {
        switch (WarVGameData.state) {
            case 0: {
                WarVGameData.resetPlayers();
                resetRoomView();
                gameFinished = false;
                break;
            }
            case 1: {
                PlayerControl.setGameRunning(true);

                // Any leftover result dialog is dismissed and the loading dialog opens;
                // WarVGameData.onLoading runs alongside it.
                showErrorDialog();
                WarVGameData.onLoading();
                break;
            }
            case 2: {
                // Mode 0 is used for the first pick of a round; death and reselect paths open the
                // dialog with mode 1.
                showVocationDialog(0);
                break;
            }
            case 3: {
                PlayerControl.setGameRunning(true);

                WarVGameData.onPlaying();
                hideRoomInfo();
                // Only the first state-3 refresh notifies the listener and starts the clock from
                // the residueTime parsed with the state. Later refreshes only update the counters
                // and the kill feed.
                if (!countdownRunning) {
                    gameStatusListener.onGameStateChanged(WarVGameData.state);
                    startCountdown(WarVGameData.residueTime);
                }

                WarVPlayerData info = WarVGameData.getMyData();
                if (info != null) {
                    // Both the full and the small score views get the same kill and death counts.
                    myKilledTv.setText("" + info.killCount);
                    myDeadTv.setText("" + info.deadCount);
                    myKilledStv.setText("" + info.killCount);
                    myDeadStv.setText("" + info.deadCount);

                    updateKillFeed();
                }
                break;
            }
            case 4: {
                PlayerControl.setGameRunning(false);
                // finishGame runs only on the first state-4 refresh of a round; gameFinished is
                // cleared again in state 0.
                if (!gameFinished) {
                    gameFinished = true;
                    finishGame();
                }
                break;
            }
            default: {
                break;
            }
        }
        if(playerAdapter != null){
            playerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a non-cancelable vocation dialog unless one is already open; its result comes back
     * through onVocationLoaded.
     */
    private void showVocationDialog(int forceGame){
        if(!vocationDialogShowing) {
            vocationDialogShowing = true;
            WarVVocationDialog dialog = new WarVVocationDialog(context);
            dialog.setMode(forceGame);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnVocationListener(this::onVocationLoaded);
            dialog.show();
        }
    }

    /**
     * A null vocation means loading failed, so the round is reset to state 0 and a toast explains
     * why; otherwise the player enters play with it.
     */
    void onVocationLoaded(Vocation p) {
        vocationDialogShowing = false;

        if (p == null) {
            //开始游戏失败
            resetGame();
            ToastUtils.show("获取职业角色数据错误，开始游戏失败");
        } else {
            setRoleInfo(p);
        }
    }

    /**
     * Enters state 3 with a round length of 60 × gameTimeMinutes seconds, so 5 minutes gives 300.
     * If the countdown is already running, as after a death, startCountdown keeps the current
     * remaining time. Only the host broadcasts the state.
     */
    private void setRoleInfo(final Vocation p) {
        //设置状态
        WarVGameData.state = 3;
        startCountdown(60 * GameContext.gameTimeMinutes);
        if(GameContext.isHost()){
            WarVMessenger.sendState(WarVGameData.buildState());
        }
        gameStatusListener.onGameStateChanged(WarVGameData.state);

        // A death flagged by onPlayerDied is answered with a respawn here, after the vocation is
        // confirmed.
        if (justDied) {
            justDied = false;
            PlayerControl.respawn();
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(cachedNickName)) {
            cachedNickName = PlayerManager.getInstance().getPlayerName((int) GameContext.myInfo.getUserId());
        }

        //设置皮肤
        if (!org.apache.commons.lang3.StringUtils.isEmpty(p.skin)) {
            SkinManager.getInstance().setSkin(p.skin);
        } else {
            SkinManager.getInstance().setSkin("");
        }

        //延时去设置姓名
        rx.Observable.timer(1000, TimeUnit.MILLISECONDS)
            .subscribe(tick -> {
                // Observable.timer emits on RxJava's computation scheduler by default, so after
                // one second this runs off the main thread. It applies the name tag and sends the
                // role name as JSON with uid and roleName fields.
                VocationNameTag.apply(p);
                try {
                    JSONObject object = new JSONObject();
                    object.put("uid", GameContext.myInfo.getUserId());
                    object.put("roleName", p.name);
                    WarVMessenger.sendRoleName(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
    }

    /**
     * Clears the timer, sets state 4 and stamps the end time. Only the host reports the finish and
     * the result. Then the listener is notified, the result dialog opens, and the respawn manager
     * is told the round is over.
     */
    private void finishGame() {
        setGameResidueTime(0);
        stopCountdown();
        WarVGameData.state = 4;
        WarVGameData.endTime = System.currentTimeMillis();
        if(GameContext.isHost()){
            FloatConfig.reportEvent(new Object[]{"war_vgame_finish"});
            WarVGameData.reportResult(13);
        }
        gameStatusListener.onGameStateChanged(WarVGameData.state);
        showLoadingDialog();

        PlayerControl.setGameRunning(false);

        WarVRespawnManager.getInstance().onGameFinished();
    }

    /**
     * Also called when no countdown exists, from destroy and startCountdown, so it only cancels,
     * clears the flag and blanks the label.
     */
    private void stopCountdown() {
        SubscriptionUtil.cancelSubscription(subscription);
        countdownRunning = false;

        setGameResidueTime(0);
    }

    /**
     * Returns to state 0 from outside, like resetGame, but without reporting state 0 or refreshing
     * the list from PlayerManager.
     */
    public void reset() {
        stopCountdown();

        WarVGameData.state = 0;
        refreshState();
        closeList();
        gameStatusListener.onGameStateChanged(WarVGameData.state);
    }

    /**
     * Dismisses a leftover result dialog and shows WarVLoadingDialog. When loading completes,
     * setGameStateReady moves the round to state 2.
     */
    private void showErrorDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        closeList();

        WarVLoadingDialog dialog = new WarVLoadingDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnLoadedListener(this::setGameStateReady);

        WarVRespawnManager.getInstance().onGameLoading();
    }

    /**
     * Moves to state 2; only the host broadcasts it, but every client notifies its own listener.
     */
    void setGameStateReady(){
        WarVGameData.state = 2;
        if(GameContext.isHost()){
            WarVMessenger.sendState(WarVGameData.buildState());
        }
        gameStatusListener.onGameStateChanged(WarVGameData.state);
    }

    /**
     * Does nothing while a countdown runs. Otherwise it stores the start value and ticks once a
     * second on the main thread, dropping ticks the main thread cannot keep up with.
     */
    private void startCountdown(final int residueTime) {
        if (countdownRunning) {
            return;
        }
        stopCountdown();

        WarVGameData.residueTime = residueTime;
        subscription = rx.Observable.interval(1L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick);
        countdownRunning = true;
    }

    /**
     * From 1 a tick reaches 0. The host then sets state 4 and broadcasts it, every client stops
     * its clock, and the label is cleared. A non-host only stops its own clock and waits for the
     * host's state 4.
     */
    void onCountdownTick(Long aLong) {
        --WarVGameData.residueTime;
        if (WarVGameData.residueTime <= 0) {
            if(GameContext.isHost()){
                WarVGameData.state = 4;
                WarVMessenger.sendState(WarVGameData.buildState());
            }
            stopCountdown();
        }

        setGameResidueTime(WarVGameData.residueTime);
    }

    /**
     * Shows one result dialog at a time. Both of its callbacks reset the round before dismissing
     * it.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null || !loadingDialog.isShowing()){
            loadingDialog = new WarVResultDialog(context, this::cancelLoading, this::onShareScreenshot);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Resets to state 0 before dismissing, so the room view is ready when the dialog closes.
     */
    void cancelLoading(){
        resetGame();
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Resets the round first, then captures the dialog's decor view and asks the native side for a
     * screenshot. The shot is saved as "screen_shot" in the callback, and only then is the dialog
     * dismissed.
     */
    void onShareScreenshot(){
        resetGame();
        ScreenshotUtil.capture(loadingDialog.getWindow().getDecorView());
        NativeBridge.takeScreenShot(true, () -> ScreenshotUtil.save("screen_shot", true, null, true));
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Full return to state 0: refreshes the view and the list from PlayerManager, reports state 0,
     * closes the list, notifies the listener and zeroes all four counters.
     */
    private void resetGame(){

        WarVGameData.state = 0;
        refreshState();
        getPlayer();
        reportGameState(0);
        closeList();
        setBeginVisible(true);
        gameStatusListener.onGameStateChanged(WarVGameData.state);

        myKilledTv.setText("0");
        myDeadTv.setText("0");
        myKilledStv.setText("0");
        myDeadStv.setText("0");
    }

    /**
     * Each player with a pending kill message, where killerIndex is not -1 and killType is not 0,
     * is queued as a copy and then reset. Resetting the live entry leaves the queued copy
     * unchanged, and the reset keeps the message from being queued again on the next refresh.
     */
    private void updateKillFeed(){
        for(int i = 0; i < WarVGameData.players.size(); i++){
            WarVPlayerData info = WarVGameData.players.get(i);
            if(info.killerIndex != -1 && info.killType != 0){
                WarVPlayerData copy = new WarVPlayerData();
                copy.info = new GamePlayerInfo();
                copy.info.id = info.getId();
                copy.info.name = info.getName();
                copy.info.nickName = info.getNickName();
                copy.deadCount = info.deadCount;
                copy.killCount = info.killCount;
                copy.vocationId = info.vocationId;
                copy.vocationName = info.vocationName;
                copy.killerId = info.killerId;
                copy.killerName = info.killerName;
                copy.killedId = info.killedId;
                copy.killedName = info.killedName;
                copy.killerTeam = info.killerTeam;
                copy.killedTeam = info.killedTeam;
                copy.killerVocation = info.killerVocation;
                copy.killedVocation = info.killedVocation;
                copy.team = info.team;
                copy.killerIndex = info.killerIndex;
                copy.killType = info.killType;
                copy.killTime = info.killTime;
                killFeed.addMessage(copy);
                info.resetKillMessage();
            }
        }

        // The queued messages are shown once, after the loop.
        killFeed.showMessages();

    }

    /**
     * Toasts VIP entrances before passing the list on. On the first post only the local user's VIP
     * status is checked. After that, each other player toasts if they are VIP now and were either
     * absent from the last list or expired in it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players){
        if(lastPlayers != null){
            for(GamePlayerInfo p : players){
                if(p.id != GameContext.myInfo.getUserId()){
                    boolean isAdd = true;
                    for(GamePlayerInfo lastP : lastPlayers){
                        if(p.id == lastP.id){
                            // A player already in the last list counts as new only if their VIP
                            // had expired then, which catches a renewal.
                            isAdd = lastP.vipIsExpire;
                            break;
                        }
                    }
                    if(!p.vipIsExpire && isAdd){
                        ToastUtil.showVipEnter(p.nickName);
                    }
                }
            }
        } else if(!GameContext.myInfo.isVipIsExpire()) {
            ToastUtil.showVipEnter(GameContext.myInfo.getNickName());
        }
        lastPlayers = players;
        // The list is kept for the next comparison before it updates the room or the game data.
        updatePlayerList(players);
    }

    /**
     * Not shown while a vocation dialog is open. Continuing reuses the stored vocation, and
     * reselecting opens the mode-1 vocation dialog.
     */
    private void showKilledDialog(){
        if(!vocationDialogShowing){
            if(killedDialog == null){
                killedDialog = new WarVKilledDialog(context);
                killedDialog.setCancelable(false);
                killedDialog.setCanceledOnTouchOutside(false);
                killedDialog.setOnContinueListener(this::checkVocation);
                killedDialog.setOnReselectListener(this::retryVocation);
            }
            killedDialog.show();
        }
    }

    /**
     * Continues with the stored vocation when there is one; otherwise the mode-1 dialog opens.
     */
    void checkVocation(){
        if (WarVGameData.vocation != null) {
            setRoleInfo(WarVGameData.vocation);
        } else {
            showVocationDialog(1);
        }
    }

    void retryVocation(){
        showVocationDialog(1);
    }

    /**
     * Shared by the open, bottom-layer and rule views; every click plays the click sound first.
     */
    class ViewClickListener implements View.OnClickListener{
        private ViewClickListener() {}

        @Override
        public void onClick(View v) {
            int id = v.getId();
            WarVClickSound.play();
            if (id == R.id.open_list_btn) {
                openList();
            } else if (id == R.id.bottom_layer) {
                viewListener.onListVisibilityChanged(false);
                closeList();
            } else if (id == R.id.begin_btn) {
                startGame();
            } else if (id == R.id.rule_btn) {
                // The rule dialog is created once and only shown when it is not already showing.
                if(ruleDialog == null){
                    ruleDialog = new WarVRuleDialog(context);
                    ruleDialog.setOnDismissListener(this::onRuleDismiss);
                }
                if(!ruleDialog.isShowing()){
                    ruleDialog.show();
                }
            }
        }

        void onRuleDismiss(DialogInterface dialog){
            // context must be an Activity here; the system UI is hidden again after the rule
            // dialog closes.
            DisplayUtils.hideSystemUi(((Activity) context).getWindow().getDecorView());
        }
    }

    /**
     * Message channels 2 and 3 carry room state and events; the three native handlers below are
     * removed by name in destroy.
     */
    public void registerListeners() {
        GameMessageCenter.getInstance().addListener(2, playerEventListener);

        GameMessageCenter.getInstance().addListener(3, vocationListener);

        //收到事件
        CoreDispatcher.getInstance().register(new Handler2("onPlayerKilled", 2) {
            @Override
            public void handle(final String... params) {
                // The two parameters are the killer and the killed player; they are mapped to
                // numeric ids and handled on the main thread.
                notifyPlayerPair(params[0], params[1], (killerId, killedId) -> {
                    // Only the host records kills, and none after the round is finished; every
                    // recorded kill is broadcast at once.
                    if (GameContext.isHost() && WarVGameData.state != 4) {
                        WarVGameData.recordKill(killerId.intValue(), killedId.intValue());
                        WarVMessenger.sendState(WarVGameData.buildState());
                    }
                });
            }
        })
        .register(new Handler2("onPlayerDied") {
            @Override
            public void handle(String... params) {
                // Marks that the local player died, so the next setRoleInfo respawns them.
                justDied = true;
                com.c.a.d_2.b("====> [WarOfVocation] someone killed me");
                SubscriptionUtil.runOnMain(this::onKilled);
            }

            void onKilled() {
                showKilledDialog();
            }
        })
        .register(new Handler2("onPlayerRespawn", 1) {
            @Override
            public void handle(String... params) {
                // Only the host acts on respawns before the round ends. A chat line announces the
                // 8-second invulnerability when the profile has a name, and the respawn manager is
                // told either way.
                if (GameContext.isHost() && WarVGameData.state != 4) {
                    String pid = params[0];
                    PlayerManager.PlayerProfile profile = PlayerManager.getInstance().getProfile(pid);
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(profile.name)) {
                        NativeChat.sendMessage("\u00A7d" + profile.name + "已复活并进入8秒无敌状态", false);
                    }
                    WarVRespawnManager.getInstance().onPlayerRespawn(pid);
                }
                com.c.a.d_2.b("====> [WarOfVocation] player respawn");
            }
        });
    }

    /**
     * Message-center callbacks are moved to the main thread before they touch the views.
     */
    void onPlayerEvent(String playerId){
        SubscriptionUtil.runOnMain(
            () -> onRoomUpdate(playerId));
    }

    /**
     * Parses the state, applies it, then checks whether a non-host player has been dropped from a
     * running round.
     */
    void onRoomUpdate(String playerId){
        WarVGameData.parseState(playerId);
        refreshState();
        checkDisconnect();
    }

    /**
     * Both player ids are looked up on the calling thread; only the callback runs on the main
     * thread.
     */
    final void notifyPlayerPair(String p1, String p2, rx.functions.Action2<Integer, Integer> c) {
        Integer h1 = Integer.valueOf(PlayerManager.getInstance().getPlayerId(p1));
        Integer h2 = Integer.valueOf(PlayerManager.getInstance().getPlayerId(p2));
        SubscriptionUtil.runOnMain(
            () -> c.call(h1, h2));
    }
}
