/*
 * Shows the lobby panel for the endless mode: a layout with the room id, a player count, a player
 * list and a start button that only the room creator sees. The constructors build the views, then
 * register with the event bus and attach the button listener, then load the current players. This
 * order matters because registering the listener needs the button that initViews assigns. Player
 * lists arrive either from PlayerManager at construction or as bus events on the main thread, and
 * both go through updatePlayers. The state callbacks switch between the lobby look and the in-game
 * look, and onPause or onDestroy stop the presenter started in initViews.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.endless;

import android.content.Context;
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
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessEventManager;
import com.duowan.mcbox.mconlinefloat.manager.endless.manger.EndlessManager;
import com.duowan.mcbox.mconlinefloat.manager.endless.presenter.EndlessPresenter;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EndlessMainFrame extends BaseGameFrame {

    private AntixTextView roomIdView = null;
    private AntixTextView playerCountView = null;

    private EndlessPresenter presenter = null;

    private RelativeLayout playerLayer = null;
    private Button beginButton = null;
    private ListView playerListView = null;

    private PlayerListAdapter adapter = null;
    private List<GamePlayerInfo> players = new ArrayList<>();

    private View contentView = null;
    private RelativeLayout titleLayer = null;

    public EndlessMainFrame(Context context) {
        super(context);
        initViews();
        registerEvents();
        loadPlayers();
    }

    public EndlessMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        registerEvents();
        loadPlayers();
    }

    private void registerEvents() {
        EventBusHelper.register(this);
        beginButton.setOnClickListener(this::onBeginClick);
    }

    /**
     * Starting is blocked while any listed player has an empty nickname, and a toast is shown
     * instead. Otherwise it reports el_start_game, starts the game through EndlessManager and
     * sends the select_hero event, in that order.
     */
    void onBeginClick(View view) {
        if (hasNickname()) {
            ToastUtils.show("玩家正在进入游戏中");
        } else {
            FloatConfig.reportEvent("el_start_game");
            EndlessManager.getInstance().startGame();
            EndlessEventManager.getInstance().sendEvent("select_hero");
        }
    }


    /**
     * Receives player lists posted on the event bus. MAIN mode delivers them on the main thread,
     * where the view updates in updatePlayers must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        updatePlayers(players);
    }

    private void initViews() {
        // Inflated with a null parent and then added with match-parent params, so the layout fills
        // this frame.
        contentView = LayoutInflater.from(context).inflate(R.layout.endless_main_layer, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleLayer = (RelativeLayout) contentView.findViewById(R.id.title_layer);

        playerLayer = (RelativeLayout) contentView.findViewById(R.id.player_layer);
        playerListView = (ListView) contentView.findViewById(R.id.player_list_view);
        beginButton = (Button) contentView.findViewById(R.id.begin_btn);

        roomIdView = (AntixTextView) contentView.findViewById(R.id.room_id_tv);
        // The room id text is set only here, at construction.
        roomIdView.setText("" + GameContext.roomInfo.getGameId());

        playerCountView = (AntixTextView) contentView.findViewById(R.id.player_count_tv);

        // The presenter is created and started here; stopPresenter, called from onPause and
        // onDestroy, is where it is stopped.
        presenter = new EndlessPresenter(context);
        presenter.start();


        updateBeginButton();
    }

    private void loadPlayers() {
        updatePlayers(PlayerManager.getInstance().getPlayers());
    }

    private void updatePlayers(List<GamePlayerInfo> list) {
        // A disabled config, a null list or an empty list is ignored, so an empty update leaves
        // the previous players and count on screen.
        if (!FloatConfig.isEnabled() || list == null || list.size() == 0) {
            return;
        }

        // The count text is the current size over the room maximum; for example, 3 players in an
        // 8-slot room gives 3/8.
        playerCountView.setText(list.size() + "/" + GameContext.roomInfo.maxPlayers);


        // The adapter is built on this same list object, so the list is refilled in place rather
        // than replaced; a new list reference would not reach the adapter.
        players.clear();

        players.addAll(list);

        // The first non-empty update creates the adapter and attaches it; later updates only
        // notify it that the list was refilled.
        if (adapter == null) {
            adapter = new PlayerListAdapter(context, players, GameContext.mode);
            playerListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true as soon as one player has a null or empty nickName, and false for an empty
     * list; onBeginClick uses it to block starting.
     */
    public boolean hasNickname() {
        boolean has = false;
        for (int i = 0; i < players.size(); i++) {
            GamePlayerInfo player = players.get(i);
            if (StringUtils.isEmpty(player.nickName)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void updateBeginButton() {
        // The start button is visible only when the room's creator id matches the current user's
        // id.
        if (GameContext.roomInfo.creatorId == GameContext.userInfo.getUserId()) {
            beginButton.setVisibility(View.VISIBLE);
        } else {
            beginButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        stopPresenter();
    }

    private void stopPresenter() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onNormalState() {
        super.onNormalState();
        // Back in the lobby state, button visibility is recomputed, since onStartState hid the
        // button unconditionally.
        updateBeginButton();
        playerLayer.setVisibility(View.GONE);
        titleLayer.setBackgroundResource(R.drawable.endless_title_n);
    }

    @Override
    public void onStartState() {
        super.onStartState();
        // Once started, the button is hidden for everyone and the player list is shown.
        beginButton.setVisibility(View.GONE);
        playerLayer.setVisibility(View.VISIBLE);
        titleLayer.setBackgroundResource(R.drawable.endless_title_p);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops bus deliveries of player lists to this frame before the presenter is
        // stopped.
        EventBusHelper.unregister(this);
        stopPresenter();
    }

}
