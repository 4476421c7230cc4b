/*
 * Shows the lobby panel for the lords fight mode and relays position swaps between two players.
 * initViews builds the views, creates a presenter and a ticker, wires the start button, loads the
 * current players, then registers with the event bus and the message bus, so every constructor
 * ends fully wired. The start button, shown only to the room creator, needs every player to have a
 * nickname and at least 3 players before it sends the select_role event. For a swap, the host
 * answers a ToHostPosInfo message by reading both players' positions and broadcasting a
 * ChangePosInfo. Each client then teleports its own player if it is one of the pair.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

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
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightManager;
import com.duowan.mcbox.mconlinefloat.model.ChangePosInfo;
import com.duowan.mcbox.mconlinefloat.model.ToHostPosInfo;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.view.AntixTextView;
import com.duowan.mcbox.mconlinefloat.view.BaseGameFrame;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.jni.JniThread;
import com.duowan.mconline.core.jni.PlayerJni;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LordsFightMainFrame extends BaseGameFrame {
    private AntixTextView roomIdView = null;
    private AntixTextView playerCountView = null;
    private LordsFightPresenter presenter = null;
    private RelativeLayout playerLayer = null;
    private Button beginButton = null;
    private ListView playerListView = null;

    private PlayerListAdapter adapter = null;
    private List<GamePlayerInfo> players = new ArrayList<>();

    private View contentView = null;
    private RelativeLayout titleLayer = null;
    private LordsFightTicker ticker = null;

    public LordsFightMainFrame(Context context) {
        super(context);
        initViews();
    }

    public LordsFightMainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LordsFightMainFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public LordsFightMainFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.lords_fight_main_layer, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleLayer = (RelativeLayout) contentView.findViewById(R.id.title_layer);

        playerLayer = (RelativeLayout) contentView.findViewById(R.id.player_layer);
        playerListView = (ListView) contentView.findViewById(R.id.player_list_view);
        beginButton = (Button) contentView.findViewById(R.id.begin_btn);

        roomIdView = (AntixTextView) contentView.findViewById(R.id.room_id_tv);
        playerCountView = (AntixTextView) contentView.findViewById(R.id.player_count_tv);
        // The room id text is set only here, from GameContext.
        roomIdView.setText("" + GameContext.roomInfo.getGameId());

        // Only construction happens here; stopPresenters later stops both objects, checking each
        // for null.
        initPresenters();

        beginButton.setOnClickListener(this::onBeginClick);

        // The initial player list comes from PlayerManager; later lists arrive through
        // onEventMainThread.
        getPlayer();
        updateBeginButton();

        // Registration comes after every view field is assigned, since bus deliveries call
        // updatePlayers, which uses them.
        EventBusHelper.register(this);
        registerEvents();
    }

    /**
     * The checks run in order: an empty nickname blocks first, then fewer than 3 players. For
     * example, 2 players shows the player-count toast, while 3 or more reports lf_start_game and
     * sends select_role.
     */
    void onBeginClick(View view) {
        if (hasNickname()) {
            ToastUtils.show("玩家正在进入游戏中");
        } else {
            if (players.size() < 3) {
                ToastUtils.show("房间人数大于3人才能开始游戏");
            } else {
                FloatConfig.reportEvent("lf_start_game");
                LordsFightManager.getInstance().sendEvent("select_role");
            }
        }
    }

    private void initPresenters() {
        presenter = new LordsFightPresenter(context);
        ticker = new LordsFightTicker(context);
    }

    private void registerEvents() {
        // Only the host listens for swap requests, since only it answers them; every client
        // listens for the resulting ChangePosInfo. Both handlers are static method references, so
        // the subscriptions hold no reference to this frame.
        if (GameContext.isHost()) {
            MessageBus.getInstance().subscribe(ToHostPosInfo.class, LordsFightMainFrame::onToHostPos);
        }
        MessageBus.getInstance().subscribe(ChangePosInfo.class, LordsFightMainFrame::onChangePos);
    }

    // Host looks up both players' positions and sends them out as a position swap
    private static void onToHostPos(ToHostPosInfo info) {
        // The host check is repeated when the message is handled. The request is dropped if either
        // player or either position cannot be read, so no partial swap is ever sent.
        if (GameContext.isHost()) {
            ChangePosInfo changePosInfo = new ChangePosInfo();
            changePosInfo.fromClientId = info.fromClientId;
            changePosInfo.toClientId = info.toClientId;
            PlayerJni.PlayerInfo fromPlayer = PlayerJni.getPlayerInfo(info.fromClientId);
            PlayerJni.PlayerInfo toPlayer = PlayerJni.getPlayerInfo(info.toClientId);
            if (fromPlayer == null || toPlayer == null
                    || fromPlayer.position == null || toPlayer.position == null) {
                return;
            }
            // Each side's coordinates and yaw are copied into the message, so receivers can
            // teleport without a lookup of their own.
            changePosInfo.fromX = fromPlayer.position.x;
            changePosInfo.fromY = fromPlayer.position.y;
            changePosInfo.fromZ = fromPlayer.position.z;
            changePosInfo.fromYaw = fromPlayer.yaw;
            changePosInfo.toX = toPlayer.position.x;
            changePosInfo.toY = toPlayer.position.y;
            changePosInfo.toZ = toPlayer.position.z;
            changePosInfo.toYaw = toPlayer.yaw;
            MessageBus.getInstance().send(changePosInfo);
        }
    }

    // Moves the local player to the other side's position when it takes part in the swap
    private static void onChangePos(ChangePosInfo info) {
        // Fields are copied into locals first, so the posted lambdas capture the values as they
        // were when the message was handled.
        String fromClientId = info.fromClientId;
        String toClientId = info.toClientId;
        int fromX = info.fromX;
        int fromY = info.fromY;
        int fromZ = info.fromZ;
        int fromYaw = info.fromYaw;
        int toX = info.toX;
        int toY = info.toY;
        int toZ = info.toZ;
        int toYaw = info.toYaw;
        // The from player is moved to the to position, and the to player to the from position. A
        // client that matches neither id does nothing, and if both ids match the local client only
        // the first branch runs. Teleports are posted to JniThread rather than run in the bus
        // callback.
        if (StringUtils.equals(fromClientId, GameContext.clientId)) {
            JniThread.getInstance().post(() -> PlayerJni.teleport(new PlayerJni.Location(toX, toY, toZ, toYaw)));
        } else if (StringUtils.equals(toClientId, GameContext.clientId)) {
            JniThread.getInstance().post(() -> PlayerJni.teleport(new PlayerJni.Location(fromX, fromY, fromZ, fromYaw)));
        }
    }

    private void getPlayer() {
        updatePlayers(PlayerManager.getInstance().getPlayers());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        updatePlayers(players);
    }

    private void updatePlayers(List<GamePlayerInfo> list) {
        // A disabled config, a null list or an empty list is ignored, leaving the current display
        // unchanged.
        if (!FloatConfig.isEnabled() || list == null || list.size() == 0) {
            return;
        }

        // For example, 4 players with maxPlayers 10 shows 4/10.
        playerCountView.setText(list.size() + "/" + GameContext.roomInfo.maxPlayers);


        // The adapter holds this list object, so the list is refilled in place and the adapter is
        // then notified.
        players.clear();

        players.addAll(list);

        if (adapter == null) {
            adapter = new PlayerListAdapter(context, players, GameContext.mode);
            playerListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True if any player's nickName is null or empty; an empty player list gives false.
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
        // Only the room creator sees the start button, judged by creator id against the current
        // user's id.
        if (GameContext.roomInfo.creatorId == GameContext.userInfo.getUserId()) {
            beginButton.setVisibility(View.VISIBLE);
        } else {
            beginButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        // Pausing stops both the presenter and the ticker.
        stopPresenters();
    }

    private void stopPresenters() {
        if (presenter != null) {
            presenter.stop();
        }
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onNormalState() {
        super.onNormalState();
        // Returning to the lobby recomputes button visibility, since onStartState hid the button
        // for everyone.
        updateBeginButton();
        playerLayer.setVisibility(View.GONE);
        titleLayer.setBackgroundResource(R.drawable.lf_room_title_n);
    }

    @Override
    public void onStartState() {
        super.onStartState();
        beginButton.setVisibility(View.GONE);
        playerLayer.setVisibility(View.VISIBLE);
        titleLayer.setBackgroundResource(R.drawable.lf_room_title_p);
    }

    @Override
    public void onDestroy() {
        // Stops bus delivery of player lists, then stops the presenter and the ticker.
        EventBusHelper.unregister(this);
        stopPresenters();
    }
}
