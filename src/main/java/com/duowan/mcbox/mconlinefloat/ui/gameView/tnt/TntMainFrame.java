/*
 * Runs the lobby overlay for a TNT room. It shows the room id, a player count, a player list and a
 * start button that only the room creator sees. The player list is loaded once from PlayerManager
 * during construction. After that it is replaced by player-list events, which arrive on the main
 * thread through EventBus. The start button checks the shared players list and then moves
 * TntGameStateMgr to the "select_skill" state. The presenter and the EventBus registration begin
 * in the constructor, and onPause and onDestroy stop the presenter again.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.tnt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.tnt.TntGameStateMgr;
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

public class TntMainFrame extends BaseGameFrame {
    private AntixTextView roomIdTv = null;
    private AntixTextView playerCountTv = null;
    private TntPresenter tntPresenter = null;
    private RelativeLayout playerLayer = null;
    private Button beginButton = null;
    private ListView playerListView = null;
    private PlayerListAdapter playerAdapter = null;
    /**
     * The adapter is built with this same list, so updatePlayers refills it in place and then
     * calls notifyDataSetChanged instead of swapping in a new list.
     */
    private List<GamePlayerInfo> players = new ArrayList();
    private View rootView = null;
    private RelativeLayout titleLayer = null;

    public TntMainFrame(Context context) {
        super(context);
        // The order matters: setupListeners needs beginButton, and refreshPlayers needs
        // playerCountTv and playerListView, and initViews assigns all of them first.
        initViews();
        setupListeners();
        refreshPlayers();
    }

    public TntMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupListeners();
        refreshPlayers();
    }

    private void setupListeners() {
        EventBusHelper.register(this);
        beginButton.setOnClickListener(this::onBeginClicked);
    }

    /**
     * The checks run in order, so the "entering game" toast wins over the size check. With 4
     * players where one has an empty nickname, the first toast shows. With 3 named players, the
     * "at least 4 players" toast shows.
     */
    void onBeginClicked(View v) {
        if (isPlayerInGame()) {
            ToastUtils.show("玩家正在进入游戏中");
        } else if (players.size() < 4) {
            ToastUtils.show("房间人数大于等于4人才能开始游戏");
        } else {
            FloatConfig.reportEvent("tnt_start_game");
            TntGameStateMgr.getInstance().changeState("select_skill");
        }
    }

    /**
     * Main-thread delivery is needed because updatePlayers changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        updatePlayers(players);
    }

    private void initViews() {
        this.rootView = View.inflate(this.context, R.layout.endless_main_layer, null);
        // Both -1 values mean MATCH_PARENT, so the inflated layout fills this frame.
        addView(this.rootView, new LinearLayout.LayoutParams(-1, -1));
        this.titleLayer = (RelativeLayout) this.rootView.findViewById(R.id.title_layer);
        this.playerLayer = (RelativeLayout) this.rootView.findViewById(R.id.player_layer);
        this.playerListView = (ListView) this.rootView.findViewById(R.id.player_list_view);
        this.beginButton = (Button) this.rootView.findViewById(R.id.begin_btn);
        this.roomIdTv = (AntixTextView) this.rootView.findViewById(R.id.room_id_tv);
        // Appending "" turns the game id into a string, because setText(int) would treat a number
        // as a resource id.
        this.roomIdTv.setText(GameContext.roomInfo.getGameId() + "");
        this.playerCountTv = (AntixTextView) this.rootView.findViewById(R.id.player_count_tv);
        this.tntPresenter = new TntPresenter(this.context);
        // The presenter runs from construction until onPause or onDestroy calls stopPresenter.
        this.tntPresenter.start();
        updateStartButton();
    }

    private void refreshPlayers() {
        updatePlayers(PlayerManager.getInstance().getPlayers());
    }

    private void updatePlayers(List<GamePlayerInfo> players) {
        // A null or empty list, or an unavailable FloatConfig, changes nothing, so the last
        // non-empty list stays on screen.
        if (FloatConfig.isAvailable() && players != null && players.size() != 0) {
            // The count reads as size over roomInfo.maxPlayers, for example 5 players in an
            // 8-player room gives "5/8". The adapter is given GameContext.maxPlayerCount instead.
            this.playerCountTv.setText(players.size() + "/" + GameContext.roomInfo.maxPlayers);
            this.players.clear();
            this.players.addAll(players);
            // The adapter is created on the first non-empty list, and the early return skips a
            // notify that is not needed then. Later lists only trigger notifyDataSetChanged.
            if (this.playerAdapter == null) {
                this.playerAdapter = new PlayerListAdapter(this.context, this.players, GameContext.maxPlayerCount);
                this.playerListView.setAdapter(this.playerAdapter);
                return;
            }
            this.playerAdapter.notifyDataSetChanged();
        }
    }

    // A player without a nickname is still entering the game.
    public boolean isPlayerInGame() {
        // StringUtils.isEmpty treats null and "" alike. The loop stops at the first such player,
        // and an empty list gives false.
        boolean isInGame = false;
        for (int i = 0; i < this.players.size(); i++) {
            if (org.apache.commons.lang3.StringUtils.isEmpty(this.players.get(i).nickName)) {
                isInGame = true;
                break;
            }
        }
        return isInGame;
    }

    private void updateStartButton() {
        // Only the room creator can start the game, so every other user has the button removed
        // from the layout (GONE).
        if (GameContext.roomInfo.creatorId == GameContext.user.getUserId()) {
            this.beginButton.setVisibility(View.VISIBLE);
        } else {
            this.beginButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        stopPresenter();
    }

    private void stopPresenter() {
        if (this.tntPresenter != null) {
            this.tntPresenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShowNormal() {
        super.onShowNormal();
        // onShowPressed always hides the button, so the normal state calls updateStartButton to
        // restore it for the creator.
        updateStartButton();
        this.playerLayer.setVisibility(View.GONE);
        this.titleLayer.setBackgroundResource(R.drawable.tnt_title_n);
    }

    @Override
    public void onShowPressed() {
        super.onShowPressed();
        // The expanded state shows the player list and hides the start button, even for the
        // creator.
        this.beginButton.setVisibility(View.GONE);
        this.playerLayer.setVisibility(View.VISIBLE);
        this.titleLayer.setBackgroundResource(R.drawable.tnt_title_p);
    }

    @Override
    public void onDestroy() {
        // This releases the registration made in setupListeners before stopping the presenter.
        EventBusHelper.unregister(this);
        stopPresenter();
    }
}
