/*
 * Builds the assassin room's frame and wires the game's singleton managers: the constructor
 * inflates the views, then registers every manager and subscribes to game state, ready countdown,
 * stats and timer. State changes drive the flow: READY opens the role dialog, GAMING has the host
 * reset inventories and roles and start stats and the timer, and OVER has the host stop them, rank
 * the players, then show and report the result. Players who are not the host follow only the UI
 * side. onDestroy undoes all of this, so the managers stay registered for exactly the frame's
 * life.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.assassin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinDisplayNicknameSetting;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinGameState;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinGameStatsMgr;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinGameTimer;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinInventoryReset;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinMinimapMgr;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinPlayerStats;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinReadyTimer;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinReporter;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinRoleMgr;
import com.duowan.mcbox.mconlinefloat.manager.assassin.AssassinShowResult;
import com.duowan.mcbox.mconlinefloat.manager.assassin.RoleCatalog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinRole;
import com.duowan.zaltalix.core.retrofit.model.tinygame.assassin.AssassinSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * The frame of an assassin room, which starts the game's managers: the room's number and
 * players, and for its creator the start. Started, every player takes a role while the ready
 * countdown runs; then everyone is armed as his role and the host counts the kills until the
 * game's time is out; the result shows to everyone and goes to the main process. While the game
 * is on, its view shows the countdown or the kills, and a player may ask for the minimap.
 */
public class AssassinMainFrame extends BaseGameFrame {

    /**
     * Seconds of the ready countdown that the creator starts with Begin.
     */
    static final int READY_SECONDS = 10;
    /**
     * Game length used when there are no settings or their gameTime is 0 or less.
     */
    static final int DEFAULT_GAME_SECONDS = 300;

    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than replaced.
     */
    private final List<GamePlayerInfo> players = new ArrayList<>();
    private RelativeLayout playerLayer;
    private RelativeLayout titleLayer;
    private Button beginButton;
    private ListView playerListView;
    private AntixTextView playerCountView;
    private PlayerListAdapter adapter;
    private GameOverlayWindow gameWindow;
    private TextView statusText;
    private ChoiceDialog roleDialog;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AssassinMainFrame(Context context) {
        super(context);
        // Views are made first because the subscriptions made in startManagers write to statusText
        // and the game window.
        initViews();
        startManagers();
    }

    private void initViews() {
        View content = LayoutInflater.from(context).inflate(R.layout.endless_main_layer, null);
        addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleLayer = (RelativeLayout) content.findViewById(R.id.title_layer);
        playerLayer = (RelativeLayout) content.findViewById(R.id.player_layer);
        playerListView = (ListView) content.findViewById(R.id.player_list_view);
        beginButton = (Button) content.findViewById(R.id.begin_btn);
        ((AntixTextView) content.findViewById(R.id.room_id_tv)).setText("" + GameContext.getRoomId());
        playerCountView = (AntixTextView) content.findViewById(R.id.player_count_tv);
        beginButton.setOnClickListener(v -> onBegin());
        gameWindow = new GameOverlayWindow(context, R.layout.assassin_game_layer);
        statusText = (TextView) gameWindow.getView().findViewById(R.id.assassin_status_tv);
        gameWindow.getView().findViewById(R.id.assassin_minimap_btn)
                .setOnClickListener(v -> AssassinMinimapMgr.getInstance().sendSelfEnableMinimap());
        // Fills the list from the players already known, before any list event arrives.
        updatePlayers(PlayerManager.getInstance().getPlayers());
        EventBusHelper.register(this);
    }

    private void startManagers() {
        // RoleCatalog is started first here and stopped last in onDestroy, bracketing the other
        // managers.
        RoleCatalog.getInstance().start();
        AssassinGameState.getInstance().register();
        AssassinGameStatsMgr.getInstance().register();
        AssassinRoleMgr.getInstance().register();
        AssassinReadyTimer.getInstance().register();
        AssassinGameTimer.getInstance().register();
        AssassinInventoryReset.getInstance().register();
        AssassinShowResult.getInstance().register();
        AssassinMinimapMgr.getInstance().register();
        AssassinMinimapMgr.getInstance().subscribeGamingState();
        AssassinDisplayNicknameSetting.getInstance().register();
        subscriptions.add(AssassinGameState.getInstance().getStateObservable().subscribe(this::onState));
        subscriptions.add(AssassinReadyTimer.getInstance().getRemainingSecondsObservable()
                .subscribe(left -> status(context.getString(R.string.assassin_ready, left))));
        // Any stats change rebuilds the local player's kill line; the event's own value is
        // ignored.
        subscriptions.add(AssassinGameStatsMgr.getInstance().getStatsObservable().subscribe(e -> showKills()));
        subscriptions.add(AssassinGameTimer.getInstance().getFinishedSubject().subscribe(done -> {
            // Only the host moves the game to OVER when time runs out; other players reach OVER
            // only through the state observable.
            if (GameContext.isHost()) {
                AssassinGameState.getInstance().setState(AssassinGameState.OVER);
            }
        }));
    }

    void onBegin() {
        // Fewer than 2 players cannot start: a toast explains why and the state stays unchanged.
        if (players.size() < 2) {
            ToastUtils.show(context.getString(R.string.assassin_too_few));
            return;
        }
        // The state goes to READY first, and then the ready countdown starts at READY_SECONDS
        // (10).
        AssassinGameState.getInstance().setState(AssassinGameState.READY);
        AssassinReadyTimer.getInstance().startCountdown(READY_SECONDS);
    }

    void onState(String state) {
        switch (state) {
            case AssassinGameState.READY:
                // READY on any player opens the role picker.
                showRoles();
                break;
            case AssassinGameState.GAMING:
                // Closes a role picker that is still unanswered when the game starts.
                dismissRoles();
                // Only the host sets up the round, so the resets, stats and timer run once per
                // room.
                if (GameContext.isHost()) {
                    AssassinSettings settings = RoleCatalog.getInstance().getSettings();
                    AssassinInventoryReset.getInstance().sendReset();
                    AssassinRoleMgr.getInstance().resetAllRoles();
                    AssassinReporter.setStartTime(System.currentTimeMillis());
                    // Stats start with the settings' gold, or with null when there are no
                    // settings.
                    AssassinGameStatsMgr.getInstance().start(settings == null ? null : settings.gold);
                    // Example: gameTime 180 gives a 180-second timer, while null settings or a
                    // gameTime of 0 give 300.
                    AssassinGameTimer.getInstance().startTimer(settings != null && settings.gameTime > 0
                            ? settings.gameTime : DEFAULT_GAME_SECONDS);
                }
                break;
            case AssassinGameState.OVER:
                // Every player hides the overlay and stops the minimap refresh; only the host ends
                // the timer and stats and produces the result.
                gameWindow.hide();
                AssassinMinimapMgr.getInstance().stopMinimapRefresh();
                if (GameContext.isHost()) {
                    AssassinGameTimer.getInstance().cancelTimer();
                    AssassinGameStatsMgr.getInstance().stop();
                    AssassinMinimapMgr.getInstance().resetMinimapPlayers();
                    // The ranking is read after stats stop, and that same list is both shown and
                    // reported.
                    List<AssassinPlayerStats> ranking = AssassinGameStatsMgr.getInstance().getRanking();
                    AssassinShowResult.getInstance().showResult(ranking);
                    AssassinReporter.reportResult(ranking);
                }
                break;
            default:
                break;
        }
    }

    private void showRoles() {
        // roles is captured by the pick action, so a picked position maps back to the role list as
        // it was when the dialog opened.
        List<AssassinRole> roles = RoleCatalog.getInstance().getRoles();
        List<String> names = new ArrayList<>();
        for (AssassinRole r : roles) {
            names.add(r.name);
        }
        // Any earlier picker is closed first, so two pickers never stack.
        dismissRoles();
        roleDialog = new ChoiceDialog(context, context.getString(R.string.assassin_pick_role), names).onPick(position -> {
            // The picked role is broadcast first, and then the dialog closes.
            AssassinRoleMgr.getInstance().broadcastRole(roles.get(position));
            dismissRoles();
        });
        // Cannot be cancelled, so only a pick or the start of the game closes it.
        roleDialog.setCancelable(false);
        roleDialog.show();
    }

    private void dismissRoles() {
        if (roleDialog != null && roleDialog.isShowing()) {
            roleDialog.dismiss();
        }
    }

    private void showKills() {
        // Walks the ranking for the local player's entry; if no entry matches, the status is left
        // unchanged.
        for (AssassinPlayerStats s : AssassinGameStatsMgr.getInstance().getRanking()) {
            if (s.info.clientId.equals(GameContext.selfClientId)) {
                // Shows the local player's kills, deaths and gold.
                status(context.getString(R.string.assassin_kills, s.killed, s.beKilled, s.gold));
            }
        }
    }

    private void status(String text) {
        statusText.setText(text);
        // Any status text also brings the overlay up; show does nothing if the overlay is already
        // shown.
        gameWindow.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> list) {
        updatePlayers(list);
    }

    private void updatePlayers(List<GamePlayerInfo> list) {
        // A null or empty list is ignored, so the last non-empty list stays shown.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: 3 players in a room whose maxPlayers is 8 shows "3/8".
        playerCountView.setText(list.size() + "/" + GameContext.getGameInfo().maxPlayers);
        players.clear();
        players.addAll(list);
        if (adapter == null) {
            // The adapter is created once over players; later lists only notify it of the change.
            adapter = new PlayerListAdapter(context, players, GameContext.maxPlayerCount);
            playerListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShowNormal() {
        // Collapsed frame: Begin shows only for the host, and the player list is hidden.
        beginButton.setVisibility(GameContext.isHost() ? View.VISIBLE : View.GONE);
        playerLayer.setVisibility(View.GONE);
        titleLayer.setBackgroundResource(R.drawable.assassin_title_n);
    }

    @Override
    public void onShowPressed() {
        // Expanded frame: the player list shows and Begin is hidden.
        beginButton.setVisibility(View.GONE);
        playerLayer.setVisibility(View.VISIBLE);
        titleLayer.setBackgroundResource(R.drawable.assassin_title_p);
    }

    @Override
    public void onDestroy() {
        // The event bus and subscriptions are released first, so no late event reaches views that
        // are being torn down.
        EventBusHelper.unregister(this);
        subscriptions.clear();
        dismissRoles();
        gameWindow.hide();
        AssassinMinimapMgr.getInstance().stopMinimapRefresh();
        AssassinGameTimer.getInstance().unregister();
        // The countdown is cancelled before its manager unregisters.
        AssassinReadyTimer.getInstance().cancelCountdown();
        AssassinReadyTimer.getInstance().unregister();
        AssassinGameStatsMgr.getInstance().unregister();
        AssassinRoleMgr.getInstance().unregister();
        AssassinInventoryReset.getInstance().unregister();
        AssassinShowResult.getInstance().unregister();
        AssassinMinimapMgr.getInstance().unregister();
        AssassinDisplayNicknameSetting.getInstance().unregister();
        // Game state is unregistered after the other managers, and RoleCatalog stops last,
        // mirroring their being set up first in startManagers.
        AssassinGameState.getInstance().unregister();
        RoleCatalog.getInstance().stop();
    }
}
