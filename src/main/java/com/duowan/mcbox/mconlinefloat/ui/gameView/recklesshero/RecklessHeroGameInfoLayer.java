/*
 * A game overlay layer that follows a game's states and shows its room, player list and begin
 * button. Setup registers on the event bus and installs a manager callback for started, closed,
 * waiting, round start and game over. It then builds the player panel hidden and sets the manager
 * to state 0. The roster arrives as List<GamePlayerInfo> bus events or through getPlayer, and the
 * game creator's begin button sends state 1 to the server and the manager. release stops helpers
 * and unregisters from the bus; reset clears the view state but stays registered.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.GameRequester;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.RecklessHeroManager;
import com.duowan.mcbox.mconlinefloat.model.GameStateModel;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameProgress;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecklessHeroGameInfoLayer extends BaseGameFrame {
    View layerView;
    private ListView playerListView = null;
    private PlayerListAdapter playerAdapter = null;
    private Button beginButton = null;
    /**
     * Backing list handed to the adapter once; later updates clear and refill it so the adapter
     * keeps the same reference.
     */
    private List<GamePlayerInfo> players = new ArrayList<>();
    private RelativeLayout playerLayer = null;
    RecklessHeroCountdown countdown = null;
    RecklessHeroTipView tipView = null;
    private AntixTextView roomIdView = null;
    private AntixTextView playerCountView = null;

    /**
     * At most one progress runs: each round start and game over stops the previous one.
     */
    GameProgress gameProgress = null;

    public RecklessHeroGameInfoLayer(Context context) {
        super(context);
        initLayer();
    }

    public RecklessHeroGameInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public RecklessHeroGameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecklessHeroGameInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayer();
    }

    private void initLayer() {
        BgMusicManager.getInstance().init(context);
        EventBusHelper.register(this);

        // These callbacks use layerView, tipView and countdown, which are created further down, so
        // they must not fire before setup finishes.
        RecklessHeroManager.getInstance().setCallback(new RecklessHeroManager.Callback() {
            @Override
            public void onCreated() {

            }

            @Override
            public void onStarted() {
                layerView.setVisibility(VISIBLE);
                tipView.setTipVisible(true);
                getPlayer();
            }

            @Override
            public void onClosed() {
                EventBusHelper.post(new GameStateModel(false));
                tipView.setTipVisible(false);
                new ExitTipDialog(context).show();
            }

            @Override
            public void onWaiting() {
                // The dialog cannot be dismissed by back or an outside touch; its button sets a
                // music mode.
                WaitingDialog dialog = new WaitingDialog(getContext()).setButtonListener(() -> BgMusicManager.getInstance().setMode(8));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onRoundStart() {
                // Each round restarts the countdown and replaces the progress tracker with a fresh
                // one.
                countdown.start();
                if (gameProgress != null) {
                    gameProgress.stop();
                }
                gameProgress = new GameProgress(context);
                gameProgress.start();
            }

            @Override
            public void onGameOver() {
                // Only the host reports the game-end event, so it is counted once per game.
                if (GameContext.isHost()) {
                    FloatConfig.reportEvent(new Object[]{"reckless_game_end"});
                }
                countdown.show();

                if (gameProgress != null) {
                    gameProgress.stop();
                }
                new GameResultDialog(context).show();
            }
        });

        initLayerViews();
        layerView.setVisibility(GONE);
        tipView = new RecklessHeroTipView(context);
        tipView.setTipVisible(false);

        countdown = new RecklessHeroCountdown(context);
        countdown.show();

        // Initial state is set last, after every view and helper the callbacks touch exists.
        RecklessHeroManager.getInstance().setState(0);

    }

    /**
     * A nickname equal to "" counts as a player still joining; StringUtils.equals treats a null
     * nickname as not equal, so null does not count.
     */
    private boolean hasPlayerWithoutNick() {
        boolean has = false;
        for (int i = 0; i < players.size(); i++) {
            if (org.apache.commons.lang3.StringUtils.equals(players.get(i).nickName, "")) {
                has = true;
                break;
            }
        }
        return has;
    }

    final void getPlayer() {
        updatePlayers(PlayerManager.getInstance().getPlayers());
    }

    private void initLayerViews() {
        layerView = LayoutInflater.from(context).inflate(R.layout.recklesshero_layer, null);
        addView(layerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        playerLayer = (RelativeLayout) layerView.findViewById(R.id.player_layer);
        playerListView = (ListView) layerView.findViewById(R.id.player_list_view);
        beginButton = (Button) layerView.findViewById(R.id.begin_btn);
        roomIdView = (AntixTextView) layerView.findViewById(R.id.room_id_tv);
        playerCountView = (AntixTextView) layerView.findViewById(R.id.player_count_tv);
        beginButton.setOnClickListener(this::onBeginClicked);
        roomIdView.setText(GameContext.game.getGameId() + "");

        // Reports creation when the current user created the game and a join otherwise.
        if (GameContext.game.creatorId == GameContext.user.getUserId()) {
            FloatConfig.reportEvent(new Object[]{"reckless_game_create"});
        } else {
            FloatConfig.reportEvent(new Object[]{"reckless_game_join"});
        }

        updateBeginButton();
    }


    void onBeginClicked(View v) {
        // Start is refused while any listed player still has an empty nickname.
        if (hasPlayerWithoutNick()) {
            ToastUtils.show("玩家正在进入游戏中");
        } else {
            FloatConfig.reportEvent(new Object[]{"reckless_game_start"});
            sendGameState(1);
            RecklessHeroManager.getInstance().setState(1);
        }
    }


    public void sendGameState(int state) {
        GameRequester.getInstance().sendGameState(GameContext.game.getGameId(), state, PlayerManager.getInstance().getSelfId());
    }


    private void updateBeginButton() {
        if (GameContext.game.creatorId == GameContext.user.getUserId()) {
            beginButton.setVisibility(VISIBLE);
        } else {
            beginButton.setVisibility(GONE);
        }
    }

    /**
     * Null, empty or disabled-float updates are dropped, so the last non-empty roster stays on
     * screen. Example: 3 players with maxPlayers 8 shows "3/8".
     */
    private void updatePlayers(List<GamePlayerInfo> players) {
        if (!FloatConfig.isEnabled()) {
            return;
        }

        if (players == null || players.size() == 0) {
            return;
        }

        playerCountView.setText(players.size() + "/" + GameContext.game.maxPlayers);
        this.players.clear();
        this.players.addAll(players);
        // The adapter is built lazily on the first usable roster; later rosters only notify it,
        // since it reads this.players.
        if (playerAdapter == null) {
            playerAdapter = new PlayerListAdapter(context, this.players, GameContext.listener);
            playerListView.setAdapter(playerAdapter);
        } else {
            playerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        updatePlayers(players);
        // Feeds the manager's current state back to setState, so any per-state work setState does
        // runs again with the new roster.
        RecklessHeroManager.getInstance().setState(RecklessHeroManager.getInstance().getState());

    }

    @Override
    public void reset() {
        // Unlike release, the bus registration stays, so roster events keep arriving.
        tipView.setTipVisible(false);
        countdown.show();

        if (gameProgress != null) {
            gameProgress.stop();
        }
    }

    @Override
    public void collapse() {
        super.collapse();
        updateBeginButton();
        playerLayer.setVisibility(View.GONE);
    }

    @Override
    public void expand() {
        super.expand();
        beginButton.setVisibility(View.GONE);
        playerLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {
        tipView.hideTip();
        countdown.hide();

        if (gameProgress != null) {
            gameProgress.stop();
        }

        // After this, roster events no longer reach the layer, though the manager callback set in
        // initLayer is not cleared here.
        EventBusHelper.unregister(this);
    }
}
