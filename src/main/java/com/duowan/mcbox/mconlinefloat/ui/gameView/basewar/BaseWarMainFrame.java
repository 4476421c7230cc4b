/*
 * Runs the lobby and in-match screen of a base-war game inside a floating frame. initView inflates
 * the layout, fills the player list, wires the begin button, registers callbacks on BaseWarManager
 * and builds the shop dialog and timer, then registers with the event bus. Player lists, store
 * gold and start results arrive on the main thread through EventBus, while BaseWarManager
 * callbacks move the match from found through begin to end and create the resource, progress and
 * reward views. releaseResources tears those views down and is shared by onGameEnd, onDestroy and
 * onClose; onClose also unregisters from the bus and releases the managers.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameApi;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.ItemMsg;
import com.duowan.mcbox.mconlinefloat.manager.basewar.BaseWarManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.GameEvent;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.GameRequestManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.GameStartEvent;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.PlayerShopManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.StartResultEvent;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreEvent;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreManager;
import com.duowan.mcbox.mconlinefloat.model.GameStateModel;
import com.duowan.mcbox.mconlinefloat.ui.dialog.ShopDialog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameDialog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopEnchant;
import com.duowan.zaltalix.core.retrofit.model.tinygame.basewar.BaseWarShopProp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every constructor runs initView after super, so a frame is fully built and registered on the bus
 * once any constructor returns.
 */
public class BaseWarMainFrame extends BaseGameFrame {

    private AntixTextView roomIdText = null;
    private AntixTextView playerCountText = null;
    FrameManager frameManager = null;
    private RelativeLayout playerLayer = null;
    private Button beginButton = null;
    private ListView playerListView = null;
    private PlayerListAdapter playerAdapter = null;
    /**
     * The adapter is handed this same list instance, so updatePlayers refills it in place and then
     * calls notifyDataSetChanged rather than building a new adapter.
     */
    private List<GamePlayerInfo> players = new ArrayList<>();
    private View contentView = null;
    ResourceView resourceView = null;
    /**
     * Created in initShop; clicking through its listener closes the shop dialog.
     */
    GameTimer gameTimer;
    ProgressView progressView = null;

    private ShopDialog shopDialog;

    /**
     * Holds the latest sticky GameEvent delivered by the bus.
     */
    private GameEvent gameEvent;

    /**
     * Created lazily by showProgress and reused on later calls; only onClose dismisses it.
     */
    private ProgressDialog progressDialog;

    RewardView rewardView = null;

    public BaseWarMainFrame(Context context) {
        super(context);
        initView();
    }

    public BaseWarMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseWarMainFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BaseWarMainFrame(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    /**
     * Records a create or a join tracking event depending on whether the local user created the
     * game, then starts background music before building the view.
     */
    private void initView() {
        if (GameContext.isCreator()) {
            FloatConfig.track(new Object[]{"base_war_game_create"});

        } else {
            FloatConfig.track(new Object[]{"base_war_game_join"});
        }
        BgMusicManager.getInstance().play(context);
        // The layout is inflated without a parent and then added with MATCH_PARENT on both axes,
        // so it fills the whole frame.
        contentView = LayoutInflater.from(context).inflate(R.layout.base_war_main_layer, null);
        addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playerLayer = (RelativeLayout)contentView.findViewById(R.id.player_layer);
        playerListView = (ListView)contentView.findViewById(R.id.player_list_view);
        beginButton = (Button)contentView.findViewById(R.id.begin_btn);
        roomIdText = (AntixTextView)contentView.findViewById(R.id.room_id_tv);
        playerCountText = (AntixTextView)contentView.findViewById(R.id.player_count_tv);

        frameManager = new FrameManager(context);
        // Concatenating with an empty string turns the numeric game id into text.
        roomIdText.setText(""+GameContext.gameInfo.getGameId());
        beginButton.setOnClickListener(this::onBeginClick);

        // Both calls need the views looked up above: updateBeginButton uses beginButton, and
        // getPlayer ends up using playerCountText and playerListView.
        updateBeginButton();
        getPlayer();

        initBaseWarListener();
        initShop();
        // Registration comes last: sticky store events delivered here reach gameTimer and
        // shopDialog, which initShop has built.
        EventBusHelper.register(this);
    }

    /**
     * The checks run in order. Any player with an empty nickname blocks the start first. Then the
     * count must be non-zero and even: 3 players gives 3 % 2 = 1 and is rejected, 4 is accepted.
     * Only then is action code 1 sent, the start is tracked and the stage is set to 2.
     */
    void onBeginClick(View v) {
        if (hasUnnamedPlayer()) {
            ToastUtils.show("玩家正在进入游戏中");
        } else if (players.size() == 0 || players.size() % 2 != 0) {
            ToastUtils.show("房间人数必须为偶数才能开始游戏");
        } else {
            requestGameAction(1);
            FloatConfig.track(new Object[]{"base_war_game_start"});
            BaseWarManager.getInstance().setStage(2);
        }
    }

    /**
     * Sends the action together with the current game id and the local player's id.
     */
    public void requestGameAction(int code) {
        GameApi.getInstance().sendAction(GameContext.gameInfo.getGameId(),code,PlayerManager.getInstance().getPlayerId());
    }

    /**
     * Each shop callback first records the buy or sell with PlayerShopManager, then reloads the
     * strengthen store with the item's gold, so the dialog's gold display follows every purchase.
     */
    private void initShop() {
        shopDialog = new ShopDialog(context);
        shopDialog.setListener(new ShopDialog.OnShopItemListener() {
            @Override
            public void buyEnchant(BaseWarShopEnchant info) {
                PlayerShopManager.getInstance().buy(info);
                loadStrengthStore(info.gold);
            }

            @Override
            public void sellEnchant(BaseWarShopEnchant info) {
                PlayerShopManager.getInstance().sell(info);
                loadStrengthStore(info.gold);
            }

            @Override
            public void buyProp(BaseWarShopProp info) {
                PlayerShopManager.getInstance().buy(new ItemMsg(info));
                loadStrengthStore(info.gold);
            }
        });

        gameTimer = new GameTimer(context);
        gameTimer.setListener(this::onShopClose);
    }

    void onShopClose(View v) {
        shopDialog.close();
    }

    /**
     * Loads the store with the given gold, then subscribes to the store info stream and passes
     * each emitted value to updateShopGold on the Android main thread.
     */
    private void loadStrengthStore(int gold) {
        StrengthenStoreManager.getInstance().load(gold);
        // deliver the store gold on the main thread
        StrengthenStoreManager.getInstance()
                .getStoreInfo()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateShopGold);
    }

    void updateShopGold(Integer gold) {
        shopDialog.setGold(gold);
    }

    /**
     * Sticky, so a GameEvent posted before this frame registered is still delivered at
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(GameEvent event) {
        gameEvent = event;
    }

    /**
     * The same value goes to the timer and to the shop dialog. This depends on initShop having
     * created both, which the registration order in initView guarantees.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(StrengthenStoreEvent event) {
        gameTimer.updateStoreValue(event.data);
        shopDialog.setGold(event.data);
    }

    /**
     * onIdle and onWaiting take no action; the other callbacks drive the match screens.
     */
    private void initBaseWarListener() {
        BaseWarManager.getInstance().addCallback(new BaseWarManager.Callback() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onGameFound() {
                // Posts a game-state change with false and clears the frame manager before asking
                // for confirmation; confirming sets the stage to 3.
                EventBusHelper.post(new GameStateModel(false));
                frameManager.reset();
                ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setListener(() -> BaseWarManager.getInstance().setStage(3));
                dialog.show();
            }

            @Override
            public void onGameFailed() {
                // Shows the failure dialog; its callback plays effect 8 and sets the stage to 4.
                GameDialog dialog = new GameDialog(context, 3);
                dialog.setCallback(() -> {
                    BgMusicManager.getInstance().playEffect(8);
                    BaseWarManager.getInstance().setStage(4);
                });
                dialog.show();
            }

            // Each begin creates a fresh ResourceView and ProgressView and overwrites the fields,
            // so releaseResources later acts on the views from the most recent match.
            @Override
            public void onGameBegin() {
                EventBusHelper.post(new GameStateModel(false));
                frameManager.reset();

                resourceView = new ResourceView(context);
                resourceView.show();

                progressView = new ProgressView(context);
                progressView.start();

                if (gameTimer != null) {
                    gameTimer.start();
                }

                // the result dialog is shown once the observed flag turns false
                PlayerShopManager.getInstance()
                        .observeChanges()
                        .filter(value -> !value)
                        .subscribe(this::showResult, throwable -> { });

                // Errors from this request stream reach an empty handler and are ignored.
                GameRequestManager.getInstance()
                        .getRequest()
                        .subscribe(this::showRewardView, throwable -> { });
            }

            // Views are released before the progress dialog is shown; only the creator records the
            // end tracking event.
            @Override
            public void onGameEnd() {
                releaseResources();
                showProgress();
                if (GameContext.isCreator()) {
                    FloatConfig.track(new Object[]{"base_war_game_end"});
                }
            }

            // Shown for each false value from the shop change stream; the passed flag does not
            // change what is displayed.
            void showResult(Boolean winner) {
                ResultDialog dialog = new ResultDialog(getContext());
                dialog.show();
            }

            // A reward view appears only when the emitted stage is 2; for example, 1 or 3 shows
            // nothing.
            void showRewardView(Integer stage) {
                if (stage == 2) {
                    rewardView = new RewardView(context);
                    rewardView.show();
                }
            }
        });
    }

    /**
     * The first call builds the dialog and every later call shows the same instance again.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.show();
    }

    /**
     * Seeds the list from PlayerManager at startup, since the list event handler below is not
     * sticky and would miss lists posted before registration.
     */
    private void getPlayer() {
        updatePlayers(PlayerManager.getInstance().getPlayerList());
    }

    /**
     * Each delivery builds and shows a new start dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(GameStartEvent event) {
        GameStartDialog dialog = new GameStartDialog(getContext());
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(StartResultEvent event) {
        GameRequestManager.getInstance()
                .getRequest()
                .subscribe(currentGameId -> onStartResult(event, currentGameId), throwable -> { });
    }

    /**
     * The message is shown only for the running game: with event.gameId 5 and a current id of 5
     * the effect plays and the result appears, but with a current id of 6 nothing happens.
     */
    void onStartResult(StartResultEvent event, Integer currentGameId) {
        if (currentGameId.intValue() == event.gameId) {
            BgMusicManager.getInstance().playEffect(12);
            ResultHelper.show(context, event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> playerList){
        updatePlayers(playerList);
    }

    /**
     * A null or empty list, or disabled config, leaves the previous players and count untouched.
     * Otherwise the count shows size over capacity, for example 3 players out of 8 gives "3/8",
     * and the adapter is created on the first accepted list.
     */
    private void updatePlayers(List<GamePlayerInfo> playerList) {
        if (FloatConfig.isEnabled() && playerList != null && playerList.size() != 0) {
            playerCountText.setText(playerList.size() + "/" + GameContext.gameInfo.maxPlayers);
            players.clear();
            players.addAll(playerList);
            if (playerAdapter == null) {
                playerAdapter = new PlayerListAdapter(context, players, GameContext.localPlayer);
                playerListView.setAdapter(playerAdapter);
            } else {
                playerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * StringUtils.isEmpty treats both null and "" as no name. The loop stops at the first such
     * player, and an empty player list yields false.
     */
    public boolean hasUnnamedPlayer(){
        boolean result = false;
        for (int i = 0; i < players.size(); i++) {
            if (org.apache.commons.lang3.StringUtils.isEmpty(players.get(i).nickName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only the user whose id matches the game's creator id sees the begin button; all others have
     * it removed from layout with GONE.
     */
    private void updateBeginButton() {
        if (GameContext.gameInfo.creatorId == GameContext.userInfo.getUserId()) {
            beginButton.setVisibility(VISIBLE);
        } else {
            beginButton.setVisibility(GONE);
        }
    }

    @Override
    public void onDestroy() {
        releaseResources();
    }

    /**
     * Each view may still be null if the match never began, so every release is guarded.
     * onGameEnd, onDestroy and onClose all share this method.
     */
    final void releaseResources() {
        if (frameManager != null) {
            frameManager.reset();
        }

        if (shopDialog != null) {
            shopDialog.destroy();
        }

        if (gameTimer != null) {
            gameTimer.release();
        }

        if (resourceView != null) {
            resourceView.release();
        }

        if (progressView != null) {
            progressView.release();
        }

        if (rewardView != null) {
            rewardView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On show, the begin button is re-evaluated for the creator and the player list layer is
     * hidden; onHide reverses both.
     */
    @Override
    public void onShow() {
        super.onShow();
        updateBeginButton();
        playerLayer.setVisibility(GONE);
    }

    @Override
    public void onHide() {
        super.onHide();
        beginButton.setVisibility(GONE);
        playerLayer.setVisibility(VISIBLE);
    }

    /**
     * Unregistering comes before the release, so no later bus event reaches the shop dialog or
     * timer after they are destroyed. The timer stop and dialog hide that follow run on top of the
     * shared release.
     */
    @Override
    public void onClose() {
        StrengthenStoreManager.getInstance().release();
        BaseWarManager.releaseAll();
        EventBusHelper.unregister(this);
        releaseResources();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (gameTimer != null) {
            gameTimer.stop();
        }

        if (shopDialog != null) {
            shopDialog.hide();
        }
    }
}
