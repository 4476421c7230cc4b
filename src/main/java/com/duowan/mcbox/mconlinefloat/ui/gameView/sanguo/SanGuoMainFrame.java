/*
 * Runs the game's floating main panel through the lobby and match flow. Construction inflates the
 * layout, shows the room id and player count, registers for sticky event-bus messages, starts
 * SanGuoManager and opens team selection: the host opens it at once, while a client first asks for
 * the room state. Game-state events then drive the dialogs (waiting, countdown, soldier, kingdom
 * and end result), with the host broadcasting states through sendState. The panel is hidden
 * whenever a dialog takes over, and each visibility change is posted as a GameStateModel. Dialog
 * fields are shared across handlers and nulled on release so they are rebuilt on next use.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.GameStateReporter;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoCountryNames;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoGameState;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoRoomManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.TeamSeatState;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.GamingManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.PlayerSoldier;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.PlayerSoldierSelectSuccessMsg;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.PlayerSoldierUpgradeSuccessMsg;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SoldierPickMsg;
import com.duowan.mcbox.mconlinefloat.model.GameStateModel;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameDialog;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.ThreeKingdom;
import com.duowan.zaltalix.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SanGuoMainFrame extends BaseGameFrame {

    private AntixTextView roomIdText = null;
    private AntixTextView playerCountText = null;

    private View rootView = null;

    private WaitingDialog waitingDialog = null;

    private StateTimer stateTimer = null;
    private SelectDialog selectDialog = null;
    private UpgradeDialog upgradeDialog = null;
    private KingdomDialog kingdomDialog = null;

    private TextView weiCountText = null;
    private TextView wuCountText = null;
    private TextView shuCountText = null;

    private ResultDialog resultDialog = null;

    /**
     * Set once the local player confirms a team; only then does a later selectTeam state open the
     * waiting dialog.
     */
    private boolean teamSelected = false;

    private List<GamePlayerInfo> players = new ArrayList<>();

    private TeamSelectDialog teamSelectDialog = null;

    public SanGuoMainFrame(Context context) {
        super(context);
        initView();
    }

    public SanGuoMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SanGuoMainFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SanGuoMainFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    public void onRelease() {
        // releaseDialogs also stops the state timer; the waiting, team-select and result dialogs
        // are only dismissed, not nulled.
        releaseDialogs();
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        dismissTeamSelect();
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }

    private void releaseDialogs() {
        // Called without a null check, which relies on initView creating the timer before anything
        // else runs.
        stateTimer.stop();

        if (selectDialog != null) {
            selectDialog.release();
            selectDialog = null;
        }

        if (upgradeDialog != null) {
            upgradeDialog.release();
            upgradeDialog = null;
        }

        if (kingdomDialog != null) {
            kingdomDialog.release();
            kingdomDialog = null;
        }
    }

    @Override
    public void unregisterEvents() {
        // The manager is stopped before unregistering, so this frame stops receiving bus events
        // only after the manager is told to stop.
        SanGuoManager.getInstance().stop();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reopens the waiting dialog, which also hides this panel until its ready
        // listener shows it again.
        showWaitingDialog();
    }

    private void initView() {
        // Created first because releaseDialogs and showCountdownDialog call stop on it without
        // checking for null.
        stateTimer = new StateTimer(getContext());
        rootView = LayoutInflater.from(context).inflate(R.layout.san_guo_main_layer, null);
        addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        roomIdText = (AntixTextView) rootView.findViewById(R.id.room_id_tv);
        playerCountText = (AntixTextView) rootView.findViewById(R.id.player_count_tv);

        weiCountText = (TextView) rootView.findViewById(R.id.wei_count_tv);
        wuCountText = (TextView) rootView.findViewById(R.id.wu_count_tv);
        shuCountText = (TextView) rootView.findViewById(R.id.shu_count_tv);

        roomIdText.setText(GameContext.gameRoom.getGameId() + "");
        getPlayerSize();

        // The panel starts hidden; it is shown only through the waiting dialog's ready listener.
        setVisibility(GONE);

        if (GameContext.isHost()) {
            FloatConfig.reportEvent("sg_game_create");
        } else {
            FloatConfig.reportEvent("sg_game_join");
        }

        // Registering delivers the latest sticky events at once, so state handlers may run before
        // team selection below is opened.
        EventBusHelper.register(this);
        SanGuoManager.getInstance().start();

        startTeamSelect();
    }

    private void startTeamSelect() {
        if (GameContext.isHost()) {
            showTeamSelect();
        } else {
            // A client opens team selection only if the room query succeeds with true or fails.
            SanGuoRoomManager.queryRoomState().subscribe(this::onTeamSelectResult, (err) -> SubscriptionUtil.runOnMain(this::showTeamSelect));
        }
    }

    /**
     * Team selection opens when the room query reports true, or when it fails (the host gave no
     * answer in time; that error comes off the main thread). A false result leaves it closed.
     */
    void onTeamSelectResult(Boolean ok) {
        if (ok) {
            showTeamSelect();
        }
    }

    private void showTeamSelect() {
        teamSelectDialog = new TeamSelectDialog(getContext());
        teamSelectDialog.setOnConfirmListener(() -> selectTeam());
        teamSelectDialog.show();
    }

    void selectTeam() {
        // Host and client both confirm the team; the host also broadcasts selectTeam, while a
        // client waits in the waiting dialog.
        teamSelected = true;
        if (GameContext.isHost()) {
            SanGuoManager.getInstance().sendState("selectTeam");
        } else {
            showWaitingDialog();
        }
        SanGuoRoomManager.getInstance().confirmTeam();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SanGuoGameState event) {
        // The sticky subscription replays the last game state on registration. States: countDown
        // opens the countdown, start loads this player's soldier, end shows results, selectTeam
        // waits if a team was already confirmed, and reSelectTeam goes back to waiting.
        if (StringUtils.equals(event.state, "countDown")) {
            showCountdownDialog();
        } else if (StringUtils.equals(event.state, "start")) {
            dismissTeamSelect();
            // Errors while loading the soldier are dropped, leaving the team-select dialog closed
            // and nothing new shown.
            GamingManager.loadPlayerSoldier().subscribe(this::onPlayerSoldier, (ex) -> {});
        } else if (StringUtils.equals(event.state, "end")) {
            showGameEnd();
        } else if (StringUtils.equals(event.state, "selectTeam")) {
            if (teamSelected) {
                showWaitingDialog();
            }
        } else if (StringUtils.equals(event.state, "reSelectTeam")) {
            // While the result dialog is open this state is ignored; closing that dialog runs
            // onReselectTeam, which handles the return to waiting.
            if ((resultDialog == null) || !resultDialog.isShowing()) {
                dismissTeamSelect();
                showWaitingDialog();
            }
        }
    }

    void onPlayerSoldier(PlayerSoldier soldier) {
        // No soldier gives result type 0. Otherwise the level is read from soliderLevels under the
        // player's own soldier name, so the map must hold that key.
        if ((soldier == null) || StringUtils.isEmpty(soldier.mySolider)) {
            showResultForTeam(0);
        } else {
            hideFrame();
            showKingdomDialog(soldier.soliderLevels.get(soldier.mySolider).currentLevel, soldier.mySolider);
        }
    }

    private void dismissTeamSelect() {
        if ((teamSelectDialog != null) && teamSelectDialog.isShowing()) {
            teamSelectDialog.dismiss();
        }
    }

    private void hideFrame() {
        setVisibility(GONE);
        // Other listeners learn about the hidden panel through this GameStateModel(false) post;
        // showFrame posts true.
        EventBusHelper.post(new GameStateModel(false));
        if (stateTimer != null) {
            stateTimer.stop();
        }
    }

    private void showWaitingDialog() {
        // Built once and reused; showResultForTeam clears the field so the next call builds a new
        // dialog. It cannot be cancelled by touch or back.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(getContext());
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setCancelable(false);

            waitingDialog.setOnReadyListener(() -> {
                showFrame();
            });

            waitingDialog.setOnStartGameListener(() -> {
                startCountdown();
            });
        }
        waitingDialog.show();
        // The panel is hidden after the dialog is shown, so the two are never visible together.
        hideFrame();
    }

    void showFrame() {
        setVisibility(VISIBLE);
        EventBusHelper.post(new GameStateModel(true));
    }

    void startCountdown() {
        if (GameContext.isHost()) {
            FloatConfig.reportEvent("sg_game_start");
        }
        // Reports state 1 with the current player ids, then broadcasts countDown; the countDown
        // branch of the state handler opens the countdown dialog.
        reportGameState(1);
        SanGuoManager.getInstance().sendState("countDown");
    }

    private void reportGameState(int state) {
        GameStateReporter.getInstance().report(GameContext.gameRoom.getGameId(), state, PlayerManager.getInstance().getPlayerIds());
    }

    private void showCountdownDialog() {
        // The waiting dialog, state timer and panel are all closed before the countdown dialog
        // appears; when it finishes, the result board opens.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        stateTimer.stop();
        hideFrame();

        GameDialog dialog = new GameDialog(getContext(), 3);
        dialog.setOnFinishListener(() -> {
            showResultBoard();
        });
        dialog.show();
    }

    void showResultBoard() {
        new SanGuoResultBoard(getContext()).open();
    }

    private void showGameEnd() {
        // Soldier, upgrade and kingdom dialogs are released first, so only the result dialog
        // remains; closing it leads to onReselectTeam.
        releaseDialogs();
        resultDialog = new ResultDialog(getContext());
        resultDialog.setOnCloseListener(() -> {
            onReselectTeam();
        });
        resultDialog.show();

        if (GameContext.isHost()) {
            FloatConfig.reportEvent("sg_game_end");
        }
    }

    void onReselectTeam() {
        // Clearing the field lets later reSelectTeam states reach their branch again. The host
        // broadcasts reSelectTeam and reports state 0; a client waits unless the manager still
        // reports end.
        resultDialog = null;
        if (GameContext.isHost()) {
            SanGuoManager.getInstance().sendState("reSelectTeam");
            reportGameState(0);
        } else {
            if (!StringUtils.equals(SanGuoManager.getInstance().getState(), "end")) {
                showWaitingDialog();
            }
        }
    }

    private void showResultForTeam(int type) {
        // Type 0 is used when no soldier was assigned and type 1 after the player's own pick
        // dialog closes.
        waitingDialog = null;
        TeamResultDialog teamResultDialog = new TeamResultDialog(getContext());
        teamResultDialog.setResultType(type);
        teamResultDialog.show();
    }

    private void showSoldierDialogs() {
        // Each dialog is created only when its field is null, so both persist until releaseDialogs
        // clears them.
        if (selectDialog == null) {
            selectDialog = new SelectDialog(getContext());
        }

        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(getContext());
        }
    }

    private void getPlayerSize() {
        updatePlayers(PlayerManager.getInstance().getPlayers());
    }

    private void showKingdomDialog(int level, String soldierName) {
        ThreeKingdom kingdomInfo = EventBusHelper.getService(ThreeKingdom.class);
        showSoldierDialogs();

        // Any earlier kingdom dialog is released every time, but a new one opens only if a
        // ThreeKingdom service is registered; otherwise no kingdom dialog remains.
        if (kingdomDialog != null) {
            kingdomDialog.release();
            kingdomDialog = null;
        }

        if (kingdomInfo != null) {
            kingdomDialog = new KingdomDialog(getContext());
            // Clears the field when the user closes it, so a closed dialog is not released again.
            kingdomDialog.setOnCloseListener(this::clearKingdomDialog);
            kingdomDialog.open();
            kingdomDialog.setKingdom(kingdomInfo);
            kingdomDialog.setSoldier(level, soldierName);
        }
    }

    void clearKingdomDialog() {
        kingdomDialog = null;
    }

    @Subscribe(threadMode =  ThreadMode.MAIN, sticky =  true)
    public void onEventMainThread(PlayerSoldierSelectSuccessMsg msg) {
        showKingdomDialog(msg.level, msg.soldierName);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN, sticky =  true)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        updatePlayers(players);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN, sticky =  true)
    public void onEventMainThread(PlayerSoldierUpgradeSuccessMsg msg) {
        // Formats the upgrade tip from the sg_qianghua string with the soldier name and new level.
        String str = String.format(AppContext.getString2(R.string.sg_qianghua), msg.soldierName, msg.level);
        TipHelper.show(context, str);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN, sticky =  true)
    public void onEventMainThread(SoldierPickMsg msg) {
        // Only the client that made the pick gets the soldier dialog, whose close leads to result
        // type 1; every client sees the tip when the pick message is not empty.
        if (StringUtils.equals(msg.player.getClientId(), GameContext.clientId)) {
            SoldierDialog soldierDialog = new SoldierDialog(getContext());
            soldierDialog.setPickMessage(msg);
            soldierDialog.setOnCloseListener(() -> {
                showGameDialog();
            });
            soldierDialog.show();
        }

        String str = SanGuoCountryNames.getPickMessage(msg);
        if (StringUtils.isNotEmpty(str)) {
            TipHelper.show(context, str);
        }
    }

    void showGameDialog() {
        showResultForTeam(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(TeamSeatState teamCounts) {
        // Each label reads "taken/capacity" with capacity seatCount / 3; with seatCount 12 and two
        // Wei seats taken it shows "2/4".
        weiCountText.setText(teamCounts.getWeiCount() + "/" + GameContext.seatCount / 3);
        wuCountText.setText(teamCounts.getWuCount() + "/" + GameContext.seatCount / 3);
        shuCountText.setText(teamCounts.getShuCount() + "/" + GameContext.seatCount / 3);
    }

    private void updatePlayers(List<GamePlayerInfo> newPlayers) {
        // A null or empty list is ignored, so the last non-empty count stays on screen; a list of
        // 5 with maxPlayers 10 shows "5/10".
        if (!FloatConfig.isEnabled()) {
            return;
        }
        if (newPlayers == null || newPlayers.size() == 0) {
            return;
        }
        players.clear();
        players.addAll((newPlayers));
        playerCountText.setText(newPlayers.size() + "/" + GameContext.gameRoom.maxPlayers);
    }

}
