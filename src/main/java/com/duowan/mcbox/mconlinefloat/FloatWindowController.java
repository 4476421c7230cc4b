/*
 * Runs an overlay view, added through WindowManager, that shows the room's players, friend invites
 * and friend requests as tabs, and a left menu whose pages open on the right. It passes user
 * actions to a remote game service, and each of its call sites catches RemoteException. Player
 * data arrives as GameInfoCallback events and Handler messages. showPlayers turns it into
 * PlayerInfo rows ordered self, owner, then others. EventBus events refresh the menu pages and
 * chat. show(), hide() and detach() add and remove the view, with isAttached tracking whether it
 * is in the window.
 */
package com.duowan.mcbox.mconlinefloat;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mcbox.mconlinefloat.manager.PlayerListManager;
import com.duowan.mcbox.mconlinefloat.manager.ToastUtils;
import com.duowan.mcbox.mconlinefloat.adapter.FriendListAdapter;
import com.duowan.mcbox.mconlinefloat.adapter.PlayerListAdapter;
import com.duowan.mcbox.mconlinefloat.adapter.PlayerRequestAdapter;
import com.duowan.mcbox.mconlinefloat.controller.RequestRegistry;
import com.duowan.mcbox.mconlinefloat.controller.UserInfoHolder;
import com.duowan.mcbox.mconlinefloat.controller.event.PlayerCountEvent;
import com.duowan.mcbox.mconlinefloat.model.GameInfoCallback;
import com.duowan.mcbox.mconlinefloat.model.PlayerInfo;
import com.duowan.mcbox.mconlinefloat.view.McTextView;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.ChatMsgManager;
import com.duowan.mcbox.mconlinefloat.manager.MainRightLayerMgr;
import com.duowan.mcbox.mconlinefloat.model.MenuItem;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.ui.FloatUiState;
import com.duowan.mcbox.mconlinefloat.ui.PlayerChatInputView;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.PlayerChatLayer;
import com.duowan.mcbox.mconlinefloat.ui.thememode.ThemeGiftMsgMgr;
import com.duowan.mcbox.mconlinefloat.ui.thememode.ThemePlayerListLeftView;
import com.duowan.mcbox.mconlinefloat.ui.thememode.ThemePlayerListRightView;
import com.duowan.mcbox.mconlinefloat.view.MainViewLeftMenu;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.mconline.core.jni.NativeChat;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowController
        implements XListView.XListViewListener {
    /**
     * Static, so every instance shares these two; each initView call replaces them, and addView
     * and removeView go through the shared WindowManager.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    private ZaltaLixFloatInterface gameService;
    // 点击范围之外的监听器
    private View.OnClickListener closeListener;
    /**
     * Stays null until loadGameConfig gets a non-null result; the invite buttons retry loading
     * while it is null, and refreshRoomInfo reads the room id from it.
     */
    private GameConfigParams gameConfig;
    private ShareHelper inviter;
    /**
     * Read from gameService.isGameRunning() only once, when the player adapter is first created,
     * and passed to that adapter.
     */
    private boolean isOwner;
    // 连接是否正常
    private boolean isConnected = true;
    private PlayerRequestAdapter inviteAdapter;
    /**
     * The same list instance is handed to PlayerListAdapter, so showPlayers and updatePlayers
     * change it in place and notifyDataSetChanged picks that up.
     */
    private List<PlayerInfo> players = new ArrayList<PlayerInfo>();
    private PlayerListAdapter playerAdapter;

    // 是否已经绑定该窗口
    private boolean isAttached = false;
    // 当前用户id
    private long myPlayerId = 0;

    private View floatView;
    private Activity context;
    // 房间玩家列表
    private ListView playerListView;
    private RelativeLayout playerLayer;
    private ProgressBar playersLoading;
    // 邀请好友布局选
    private RelativeLayout inviteFriendLayout;
    // QQ邀请按钮
    private RelativeLayout qqInviteButton;
    // 微信好友邀请
    private RelativeLayout wxFriendInviteButton;
    // 微信朋友圈邀请
    private RelativeLayout wxCircleInviteButton;
    private FriendListAdapter friendAdapter;
    private TextView noOnlineFriendTip;
    private XListView friendListView;
    private ProgressBar friendLoading;
    /**
     * Holds the pages of friends loaded so far: showInviteLayer clears it, showFriends appends
     * each page, and its size is the start index for the next page.
     */
    private List<FriendListInfo.FriendInfoEntity> friends = new ArrayList<FriendListInfo.FriendInfoEntity>();
    private RelativeLayout friendRequestLayer;
    private ListView requestListView;
    private TextView friendApplyCountText;
    private TextView noFriendRequestTip;
    // 房间信息
    private McTextView roomIdText;
    // 房间延迟时间
    private TextView netDelayText;
    // 在线玩家数量
    private TextView playerNumText;

    private RadioGroup radioGroup;

    private TextView versionText;

    /**
     * Built in init after initView and handed to PlayerListManager.refreshPlayers, which reports
     * progress and results through onGameEvent.
     */
    private GameInfoCallback gameCallback;
    /**
     * The same listener is set on the main, left and right layers and returns true, so every touch
     * on them is consumed; only a touch on the main layer hides the window and notifies
     * closeListener.
     */
    View.OnTouchListener mainTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.mian_layer) {
                hide();
                closeListener.onClick(floatView);
            }
            return true;
        }
    };
    /**
     * Only the back key is handled, and it is consumed; other keys return false so their normal
     * handling goes on.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Hiding and notifying run 200 ms later on the view's queue, not inside the key
                // callback.
                floatView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hide();
                        closeListener.onClick(floatView);
                    }
                }, 200);
                return true;
            }
            return false;
        }
    };
    /**
     * Created with no Looper, so it runs on the thread that built the controller. what 0 shows the
     * players spinner, 1 hides it, and 3 carries a player list to showPlayers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    playersLoading.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    playersLoading.setVisibility(View.GONE);
                    break;
                case 3:
                    List<GamePlayersInfo.Player> list = (List<GamePlayersInfo.Player>) msg.obj;
                    showPlayers(list);
                    break;
            }
        }
    };
    /**
     * Forwards the players from the remote callback to the handler; a null or empty list is
     * dropped, and onComplete does nothing.
     */
    private OnGetPlayersInfoCallback.OnGetPlayersInfoCallbackStub gameInfoCallback = new OnGetPlayersInfoCallback.OnGetPlayersInfoCallbackStub() {
        @Override
        public void onPlayersInfo(GamePlayersInfo info) throws RemoteException {
            List<GamePlayersInfo.Player> list = info.getPlayers();
            if (list != null && list.size() > 0) {
                Message msg = new Message();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete() throws RemoteException {

        }
    };

    public FloatWindowController(Activity context, View.OnClickListener listener) {
        this.closeListener = listener;
        this.context = context;
        init();
    }

    /**
     * Keeps only the players whose name is not in ids, matching by name and not by id. For
     * example, rows A, B, C with ids ["B"] leave A and C. The list is refilled in place so the
     * adapter keeps its reference.
     */
    private void updatePlayers(List<String> ids) {
        List<PlayerInfo> removedList = (List<PlayerInfo>) rx.Observable.from(players)
                .filter(PlayerNotInFilter.of(ids))
                .toList()
                .toBlocking().first();

        players.clear();
        players.addAll(removedList);
    }

    // 过滤条件：玩家不在给定列表中
    static Boolean isNotIn(List list, PlayerInfo player) {
        return !list.contains(player.getName());
    }

    /**
     * Quits before touching anything if the service or the views it needs are missing. Otherwise
     * it rebuilds players from scratch in three passes, so the order is always self, then owner,
     * then the rest.
     */
    private void showPlayers(List<GamePlayersInfo.Player> list) {
        if (gameService == null || playerNumText == null || playerListView == null || context == null) {
            return;
        }

        // Read fresh on each call, because the id that marks the self row may change between
        // refreshes.
        myPlayerId = UserInfoHolder.getInstance().getUserId();
        players.clear();
        // 房主是否已加入列表
        boolean ownerAdded = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                if (myPlayerId == list.get(i).getId()) {
                    PlayerInfo p = new PlayerInfo();
                    String[] strings = ToastUtils.splitName(list.get(i).getName());
                    p.setId(list.get(i).getId());
                    p.setName(strings[0]);
                    p.setNameSuffix(strings[1]);
                    // The id from getFloatSize() marks the owner. If it equals the own id, for
                    // example both 7, the self row is also the owner and the owner pass below is
                    // skipped.
                    ownerAdded = gameService.getFloatSize() == list.get(i).getId();
                    p.setOwner(ownerAdded);
                    p.setSelf(true);
                    players.add(p);
                    break;
                }
            }
            // Runs only when the self row was not the owner, or no self row was found; it adds the
            // first row whose id matches the owner id.
            if (!ownerAdded) {
                for (int i = 0; i < list.size(); i++) {
                    if (gameService.getFloatSize() == list.get(i).getId()) {
                        PlayerInfo p = new PlayerInfo();
                        String[] strings = ToastUtils.splitName(list.get(i).getName());
                        p.setId(list.get(i).getId());
                        p.setName(strings[0]);
                        p.setNameSuffix(strings[1]);
                        p.setOwner(true);
                        p.setSelf(false);
                        players.add(p);
                        break;
                    }
                }
            }
            // Skips both the owner id and the own id, so rows already added by the first two
            // passes are not added twice.
            for (int i = 0; i < list.size(); i++) {
                if (gameService.getFloatSize() == list.get(i).getId() || myPlayerId == list.get(i).getId()) {
                    continue;
                }
                PlayerInfo p = new PlayerInfo();
                String[] strings = ToastUtils.splitName(list.get(i).getName());
                p.setId(list.get(i).getId());
                p.setName(strings[0]);
                p.setNameSuffix(strings[1]);
                p.setOwner(false);
                p.setSelf(false);
                players.add(p);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // With two or more rows there is at least one row other than self, which buildPlayerIds
        // needs, and the ids go to the service. With zero or one row only the count and list are
        // refreshed here.
        if (players.size() > 1) {
            try {
                gameService.showFloatText(buildPlayerIds());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            updatePlayerCount();
        }
    }

    // 加载好友列表
    private void loadFriends(boolean isLoadMore) {
        // A fresh load starts at 0 and a load-more starts after the friends already held. For
        // example, after one full page of 20 the next request starts at 20.
        int startIndex = 0;
        if (isLoadMore) {
            startIndex = friends.size();
        }

        // 设置查询范围
        try {
            // The page size 20 matches the check in showFriends, which turns load-more on only
            // when a page comes back with at least 20 entries.
            gameService.setFloatBounds(startIndex, 20, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the call fails, the previous gameConfig is kept. inviter is only built when there is a
     * config, so the invite buttons check both before sharing.
     */
    private void loadGameConfig() {
        try {
            gameConfig = gameService.getGameConfigParams();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (gameConfig != null) {
            inviter = new ShareHelper(context, gameConfig);
        }
    }

    /**
     * Removing the old view first keeps a second initView call from leaving the previous view in
     * the window.
     */
    private void initView() {
        if (isAttached) {
            windowManager.removeView(floatView);
            isAttached = false;
        }
        floatView = LayoutInflater.from(context).inflate(R.layout.main_float_layout, null);
        floatView.setId(R.layout.main_float_layout);
        floatView.setOnKeyListener(keyListener);
        // The root must be able to take focus, or keyListener never receives the back key.
        floatView.setFocusableInTouchMode(true);
        roomIdText = (McTextView) floatView.findViewById(R.id.room_id_text);
        netDelayText = (TextView) floatView.findViewById(R.id.net_delay_text);
        playerNumText = (TextView) floatView.findViewById(R.id.player_num);
        playerLayer = (RelativeLayout) floatView.findViewById(R.id.player_layer);
        friendRequestLayer = (RelativeLayout) floatView.findViewById(R.id.friend_request_layer);
        playerListView = (ListView) floatView.findViewById(R.id.player_list);
        inviteFriendLayout = (RelativeLayout) floatView.findViewById(R.id.invite_friend_layout);
        qqInviteButton = (RelativeLayout) floatView.findViewById(R.id.qq_invite_btn);
        wxFriendInviteButton = (RelativeLayout) floatView.findViewById(R.id.wxf_invite_btn);
        wxCircleInviteButton = (RelativeLayout) floatView.findViewById(R.id.wxq_invite_btn);
        radioGroup = (RadioGroup) floatView.findViewById(R.id.radio_group);
        requestListView = (ListView) floatView.findViewById(R.id.request_list);
        friendApplyCountText = (TextView) floatView.findViewById(R.id.freind_apply_count_text);
        friendListView = (XListView) floatView.findViewById(R.id.friend_list_view);
        noOnlineFriendTip = (TextView) floatView.findViewById(R.id.no_oline_friend_tip);
        noFriendRequestTip = (TextView) floatView.findViewById(R.id.no_friend_req_tip);

        versionText = (TextView) floatView.findViewById(R.id.version_txt);

        playersLoading = (ProgressBar) floatView.findViewById(R.id.get_players_loading);
        friendLoading = (ProgressBar) floatView.findViewById(R.id.get_friend_loading);
        View dapLayer = floatView.findViewById(R.id.mian_layer);
        View leftLayer = floatView.findViewById(R.id.left_layer);
        View rightLayer = floatView.findViewById(R.id.right_layer);
        dapLayer.setOnTouchListener(mainTouchListener);
        leftLayer.setOnTouchListener(mainTouchListener);
        rightLayer.setOnTouchListener(mainTouchListener);
        // 实现邀请好友按钮事件
        qqInviteButton.setOnClickListener(new InviteClickListener());
        wxCircleInviteButton.setOnClickListener(new InviteClickListener());
        wxFriendInviteButton.setOnClickListener(new InviteClickListener());
        // 好友列表默认不可刷新和加载
        friendListView.setPullLoadEnable(false);
        friendListView.setPullRefreshEnable(false);
        friendListView.setXListViewListener(this);

        // 显示版本号
        versionText.setText("v" + NetworkUtil.getVersionName(context) + "-" + NetworkUtil.getVersionCode(context));
        windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = 4195328;
        // The players tab is the starting layer; its list stays hidden until updatePlayerCount
        // fills it.
        showPlayerLayer();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // Any tab change first closes the menu pages, so tab layers and menu pages are not
                // shown at the same time.
                hideMenuLayers();
                if (R.id.player_layer_btn == id) {
                    showPlayerLayer();
                    refreshRoomInfo();
                } else if (R.id.invite_layer_btn == id) {
                    showInviteLayer();
                } else if (R.id.firend_request_btn == id) {
                    playerLayer.setVisibility(View.GONE);
                    inviteFriendLayout.setVisibility(View.GONE);
                    friendRequestLayer.setVisibility(View.VISIBLE);
                    playersLoading.setVisibility(View.GONE);
                    friendLoading.setVisibility(View.GONE);
                    // The request tab has no helper of its own: it hides the other layers and
                    // spinners here, then reloads the requests.
                    refreshRequests();
                }
            }
        });
        initMenuLayers();
    }

    /** Game mode of a theme room (a party room with gifts and role skins). */
    private static final int THEME_MODE = 19;
    // The left menu and the pages it opens on the right (MainRightLayerMgr), beside the tabs above.
    private MainViewLeftMenu leftMenu;
    private MainRightLayerMgr rightLayers;
    private View themePlayerList;
    private PlayerChatInputView chatInput;

    /**
     * Finds the menu views and wires them. Theme mode picks which menu ids are added; the ids are
     * the ones onMenuSelect switches on.
     */
    private void initMenuLayers() {
        leftMenu = (MainViewLeftMenu) floatView.findViewById(R.id.main_left_menu);
        rightLayers = (MainRightLayerMgr) floatView.findViewById(R.id.main_right_layer_mgr);
        themePlayerList = floatView.findViewById(R.id.theme_player_list_layer);
        chatInput = (PlayerChatInputView) floatView.findViewById(R.id.player_chat_input_view);
        boolean theme = GameContext.getGameInfo().getGameMode() == THEME_MODE;
        // Array order is menu order. Only theme rooms get 10, 11 and 12 (my role, theme room info,
        // role skin scroll in onMenuSelect), and only other rooms get 7, 9 and 8.
        int[] items = theme ? new int[]{0, 1, 11, 10, 12, 5, 6, 2} : new int[]{0, 1, 7, 9, 5, 6, 2, 8};
        for (int id : items) {
            leftMenu.addItem(new MenuItem(id));
        }
        leftMenu.setOnSelectListener(this::onMenuSelect);
        leftMenu.refreshMessageCount();

        final ThemePlayerListLeftView themeLeft = (ThemePlayerListLeftView) floatView.findViewById(R.id.theme_player_left);
        final ThemePlayerListRightView themeRight = (ThemePlayerListRightView) floatView.findViewById(R.id.theme_player_right);
        // Tapping a row in the left theme list marks that position as selected and shows the
        // player's item on the right; the second override returns false.
        themeLeft.setPlayerItemClickListener(new com.zhy.a.b.b_2.a_2<PlayerItem>() {
            @Override
            public void b(View view, android.support.v7.widget.RecyclerView.ViewHolder holder, PlayerItem item, int position) {
                themeLeft.setSelectedPlayerItem(position);
                themeRight.showPlayer(item);
            }

            @Override
            public boolean a(View view, android.support.v7.widget.RecyclerView.ViewHolder holder, PlayerItem item, int position) {
                return false;
            }
        });
        // Opening friend requests resets the left view's claim count before the right view shows
        // the requests.
        themeLeft.setFriendRequestClickListener(v -> {
            themeLeft.resetClaimCount();
            themeRight.showFriendRequest();
        });
        themeLeft.setInviteViewClickListener(v -> themeRight.showInvite());
        // Gift messages are registered only in theme rooms.
        if (theme) {
            ThemeGiftMsgMgr.getInstance().register();
        }

        PlayerChatLayer chatLayer = rightLayers.getPlayerChatLayer();
        // When the chat layer's input gains focus, it drops the focus at once and the separate
        // chatInput view opens and takes input instead.
        chatLayer.setChatInputListener((v, hasFocus) -> {
            if (hasFocus) {
                v.clearFocus();
                chatInput.setVisibility(View.VISIBLE);
                chatInput.refreshChatList();
                chatInput.getFocusForInput();
            }
        });
        // The danmu flag is the inverse of the switch: checked means danmu off.
        chatLayer.setCloseDanmuListener((button, checked) -> FloatUiState.setDanmuOn(!checked));
        chatInput.setBackBtnListener(v -> {
            chatInput.setVisibility(View.GONE);
            rightLayers.closePlayerChat();
        });
        // Messages typed in chatInput go out through ChatMsgManager with their target id.
        chatInput.setMySendListener((targetId, msg) -> ChatMsgManager.getInstance().send(targetId, msg));
    }

    /**
     * clearCheck goes first: when a tab was checked, the group's listener runs hideMenuLayers,
     * which hides rightLayers and resets the menu selection. The lines after it show the pages
     * again and set the selection.
     */
    void onMenuSelect(int id) {
        radioGroup.clearCheck();
        playerLayer.setVisibility(View.GONE);
        inviteFriendLayout.setVisibility(View.GONE);
        friendRequestLayer.setVisibility(View.GONE);
        playersLoading.setVisibility(View.GONE);
        friendLoading.setVisibility(View.GONE);
        rightLayers.hideAllLayers();
        rightLayers.setVisibility(View.VISIBLE);
        leftMenu.setSelect(id);
        leftMenu.refreshMessageCountIfEnabled();
        switch (id) {
            case 0:
                // In theme rooms the player page is the separate theme player list, and the right
                // layer manager is hidden.
                if (GameContext.getGameInfo().getGameMode() == THEME_MODE) {
                    rightLayers.setVisibility(View.GONE);
                    themePlayerList.setVisibility(View.VISIBLE);
                } else {
                    rightLayers.showPlayerList();
                    rightLayers.refreshSocialLayers();
                    rightLayers.resetSocialLayers();
                }
                // Runs in both room modes, so the player data is refreshed whenever the player
                // page opens.
                PlayerManager.getInstance().refresh();
                break;
            case 1:
                rightLayers.showPlayerChat();
                // Opening chat clears the unread tip that the chat event handler sets.
                leftMenu.setChatTip(false);
                break;
            case 2:
                rightLayers.showGameSetting(true);
                break;
            case 5:
                rightLayers.updateScreenShot();
                break;
            case 6:
                rightLayers.showVoiceConfig();
                // Posts an event with the current McboxKeyProvider.isSupported() value when the
                // voice page opens.
                EventBusHelper.post(new StoreEvents.VoiceSwitchEvent(McboxKeyProvider.isSupported()));
                break;
            case 7:
                rightLayers.refreshRoomInfo();
                break;
            case 8:
                rightLayers.showGamePortal();
                break;
            case 9:
                rightLayers.showFloatingSkinScroll();
                break;
            case 10:
                rightLayers.showMyRole();
                break;
            case 11:
                rightLayers.showThemeRoomInfo();
                break;
            case 12:
                rightLayers.showRoleSkinScroll();
                break;
            default:
                break;
        }
    }

    /** Back to the tabs: the menu's pages close. */
    private void hideMenuLayers() {
        // rightLayers is null until initMenuLayers runs, and the other three fields are set in the
        // same method, so this one check covers them all.
        if (rightLayers != null) {
            rightLayers.setVisibility(View.GONE);
            themePlayerList.setVisibility(View.GONE);
            chatInput.setVisibility(View.GONE);
            leftMenu.setSelect(-1);
        }
    }

    /** The room's players as the float service listed them last (PlayerManager). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> roomPlayers) {
        // Checked for null because the event may arrive before initMenuLayers has set rightLayers.
        if (rightLayers != null) {
            rightLayers.updatePlayerList(roomPlayers);
        }
    }

    /** A chat line for this player came in. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMsgManager.ChatEvent event) {
        // No null check here: these fields are set in initView, which init runs before registering
        // with the event bus.
        rightLayers.closePlayerChat();
        chatInput.refreshChatList();
        // The tip is set only when chat (id 1) is not the open menu page.
        if (leftMenu.getCurSelectId() != 1) {
            leftMenu.setChatTip(true);
        }
        if (FloatUiState.isDanmuOn()) {
            // When danmu is on, the line is also sent to NativeChat as "nickname: message", with
            // the sender's nickname taken from PlayerManager.
            NativeChat.sendMessage(PlayerManager.getInstance().getNickName(event.msg.senderId) + ": " + event.msg.msg, false);
        }
    }

    /**
     * Always clears friends and hides the list. When isFloatEnabled() is true it stops there, with
     * no spinner and no load; otherwise it shows the spinner and loads the first page.
     */
    private void showInviteLayer() {
        playerLayer.setVisibility(View.GONE);
        inviteFriendLayout.setVisibility(View.VISIBLE);
        friendRequestLayer.setVisibility(View.GONE);
        friendListView.setVisibility(View.GONE);
        playersLoading.setVisibility(View.GONE);
        friendListView.stopLoadMore();
        friends.clear();

        try {
            if (gameService.isFloatEnabled()) {
                return;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        friendLoading.setVisibility(View.VISIBLE);
        noOnlineFriendTip.setVisibility(View.GONE);
        loadFriends(false);
    }

    private void showPlayerLayer() {
        playerLayer.setVisibility(View.VISIBLE);
        playerListView.setVisibility(View.GONE);
        inviteFriendLayout.setVisibility(View.GONE);
        friendRequestLayer.setVisibility(View.GONE);
        friendLoading.setVisibility(View.GONE);
    }

    /**
     * When isFloatEnabled() is true, both tips use the visitor text at size 12; otherwise each
     * uses its own text at size 15.
     */
    private void updateTipTexts() {
        try {
            if (gameService.isFloatEnabled()) {
                noOnlineFriendTip.setText(R.string.visitor_friend_tip);
                noFriendRequestTip.setText(R.string.visitor_friend_tip);
                noFriendRequestTip.setTextSize(12);
                noOnlineFriendTip.setTextSize(12);
            } else {
                noOnlineFriendTip.setText(R.string.no_online_friend_tip);
                noFriendRequestTip.setText(R.string.no_friend_req_tip);
                noFriendRequestTip.setTextSize(15);
                noOnlineFriendTip.setTextSize(15);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer NullPointerException catch covers a missing gameConfig or gameService.
     * updateRequestCount runs after both catches, so the badge is refreshed even when the room
     * info fails.
     */
    private void refreshRoomInfo() {
        try {
            roomIdText.setText(gameConfig.getGameId() + "");
            try {
                // When disconnected, the delay text is left as setConnected set it.
                if (isConnected) {
                    int index = gameService.getPlayerState();
                    // A state of -1 shows the delay text with getStatus() and the ms suffix; any
                    // other value indexes the ups_value_desc string array.
                    if (index == -1) {
                        netDelayText.setText(context.getResources().getString(R.string.delay_txt)
                                + gameService.getStatus() + context.getResources().getString(R.string.ms));
                    } else {
                        netDelayText.setText(context.getResources().getStringArray(R.array.ups_value_desc)[index]);
                    }
                }

                PlayerListManager.getInstance().refreshPlayers(gameService, gameCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        updateRequestCount();

    }

    private void updateRequestCount() {
        // A count of 0 hides the badge instead of showing "0".
        int requestCount = RequestRegistry.getInstance().countPending();
        if (requestCount == 0) {
            friendApplyCountText.setVisibility(View.GONE);
        } else {
            friendApplyCountText.setVisibility(View.VISIBLE);
            friendApplyCountText.setText(requestCount + "");
        }
    }

    private void updatePlayerCount() {
        // Shows the label followed by the row count in full-width brackets, for example label（3）.
        playerNumText.setText(context.getResources().getString(R.string.number_txt) + "（" + players.size() + "）");
        // The adapter is built once, with the players list, service and owner flag; later calls
        // only notify it, so isOwner is not read again.
        if (playerAdapter == null) {
            try {
                isOwner = gameService.isGameRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            playerAdapter = new PlayerListAdapter(context, players, gameService, isOwner, playerNumText);
            playerListView.setAdapter(playerAdapter);
        } else {
            playerAdapter.notifyDataSetChanged();
        }
        playerListView.setVisibility(View.VISIBLE);
        playersLoading.setVisibility(View.GONE);
    }

    /**
     * Joins the ids of every row except self with commas and cuts the last comma. For example,
     * rows 7 (self), 3, 5 give "3,5". At least one non-self row is needed, or the substring gets a
     * negative end.
     */
    private String buildPlayerIds() {
        String s = "";
        for (int i = 0; i < players.size(); i++) {
            if (myPlayerId != players.get(i).getId()) {
                s += players.get(i).getId() + ",";
            }
        }
        s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Builds the views before registering on the event bus, so subscribers always find the views
     * set.
     */
    public void init() {
        initView();
        // 注册事件
        EventBusHelper.register(this);
        // Event 0 shows the spinner, 10 refreshes the count, 11 drops players by name and
        // refreshes, and 12 hides the spinner and forwards the player list as message 3.
        gameCallback = new GameInfoCallback() {
            @Override
            public void onGameEvent(int what, Object... object) {
                switch (what) {
                    case 0:
                        handler.sendEmptyMessage(0);
                        break;
                    case 10:
                        updatePlayerCount();
                        break;
                    case 11:
                        // For event 11, object[0] must be a List of player names, as updatePlayers
                        // matches names.
                        List<String> ids = (List<String>) object[0];
                        updatePlayers(ids);
                        updatePlayerCount();
                        break;
                    case 12:
                        handler.sendEmptyMessage(1);
                        // Event 12 may come with no arguments; then only the spinner is hidden.
                        if (object.length != 0) {
                            GamePlayersInfo info = (GamePlayersInfo) object[0];
                            List<GamePlayersInfo.Player> list = info.getPlayers();
                            if (list != null && list.size() > 0) {
                                Message msg = new Message();
                                msg.obj = list;
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置相关的游戏控制服务接口
     */
    public void setGameService(ZaltaLixFloatInterface service) {
        // Sets the service, then loads the room config and picks the tip texts, both of which read
        // from the service.
        this.gameService = service;
        loadGameConfig();
        updateTipTexts();
    }

    /**
     * 显示好友列表
     */
    public void showFriends(FriendListInfo friendListInfo) {
        // The spinner and load-more indicator stop even when the result is null; a null result
        // changes nothing else.
        friendLoading.setVisibility(View.GONE);
        friendListView.stopLoadMore();
        if (friendListInfo == null) {
            return;
        }
        friends.addAll(friendListInfo.getData());
        if (friends.size() == 0) {
            friendListView.setVisibility(View.GONE);
            noOnlineFriendTip.setVisibility(View.VISIBLE);
            friendListView.setPullLoadEnable(false);
        } else {
            friendListView.setVisibility(View.VISIBLE);
            noOnlineFriendTip.setVisibility(View.GONE);
        }
        // Load-more follows the size of this page, not the total. For example, a page of 20 turns
        // it on, and a following page of 7 turns it off.
        if (friendListInfo.getData().size() >= 20) {
            friendListView.setPullLoadEnable(true);
        } else {
            friendListView.setPullLoadEnable(false);
        }
        if (friendAdapter == null) {
            friendAdapter = new FriendListAdapter(context, friends, gameService);
            friendListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each player whose id is in the response as a friend, then refreshes the count and list
     * so the adapter shows the change.
     */
    public void updateFriendStatus(QueryIsMyFriendRsp friendRsp) {
        for (int i = 0; i < friendRsp.getData().size(); i++) {
            for (int j = 0; j < players.size(); j++) {
                if (friendRsp.getData().get(i) == (players.get(j).getId())) {
                    players.get(j).setFriend(true);
                }
            }
        }
        updatePlayerCount();
    }


    /**
     * Sets the disconnect tip; refreshRoomInfo writes the delay text only while isConnected is
     * true.
     */
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
        netDelayText.setText(R.string.game_disconnect_tip);

    }


    /**
     * Like hide, but also unregisters from the event bus; after it, event handlers here no longer
     * run.
     */
    public void detach() {
        if (isAttached) {
            windowManager.removeView(floatView);
            isAttached = false;
        }
        EventBusHelper.unregister(this);
    }

    /**
     * 刷新请求列表
     */
    public void refreshRequests() {
        // When isFloatEnabled() is true, nothing is loaded and the badge is not updated.
        try {
            if (gameService.isFloatEnabled()) {
                return;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        // The adapter holds the registry's entry list, so later calls only need to notify it.
        if (inviteAdapter == null) {
            inviteAdapter = new PlayerRequestAdapter(context, RequestRegistry.getInstance().getEntries(),
                    gameService);
            requestListView.setAdapter(inviteAdapter);
        } else {
            inviteAdapter.notifyDataSetChanged();
        }
        if (RequestRegistry.getInstance().getEntries().size() == 0) {
            noFriendRequestTip.setVisibility(View.VISIBLE);
            requestListView.setVisibility(View.GONE);
        } else {
            noFriendRequestTip.setVisibility(View.GONE);
            requestListView.setVisibility(View.VISIBLE);
        }
        updateRequestCount();
        // The menu's messages page lists the same requests.
        rightLayers.resetSocialLayers();
    }

    // 好友列表
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Loads the next page from friends.size(); showFriends appends it.
        loadFriends(true);
    }

    /**
     * 显示窗口 默认显示房间信息
     */
    public void show() {
        // Does nothing while attached. If the players tab is already checked, check() would not
        // fire the listener, so the room info is refreshed here; otherwise checking that tab runs
        // the refresh through the listener.
        if (!isAttached) {
            windowManager.addView(floatView, layoutParams);
            isAttached = true;
            if (radioGroup.getCheckedRadioButtonId() == R.id.player_layer_btn) {
                refreshRoomInfo();
            } else {
                radioGroup.check(R.id.player_layer_btn);
            }
        }
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        // Only removes the view; the views, adapters and event bus registration stay, so show()
        // can add the same view again.
        if (isAttached) {
            windowManager.removeView(floatView);
            isAttached = false;
        }
    }

    public boolean isShowing() {
        return isAttached;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerCountEvent event) {
        // Ignored while the window is hidden; the next show() refreshes the room info anyway.
        if (isAttached) {
            PlayerListManager.getInstance().refreshPlayers(gameService, gameCallback);
        }
    }

    /**
     * Each button loads the config on first use if it is missing, then shares and reports a stat
     * event only when both the config and inviter exist.
     */
    class InviteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.qq_invite_btn) {
                if (gameConfig == null) {
                    loadGameConfig();
                }
                if (inviter != null && gameConfig != null) {
                    inviter.shareToQq();
                    StatReporter.reportEvent("invite_player_inner", "qq");
                }
            } else if (view.getId() == R.id.wxq_invite_btn) {
                if (gameConfig == null) {
                    loadGameConfig();
                }
                if (inviter != null && gameConfig != null) {
                    inviter.shareToWeixinCircle();
                    StatReporter.reportEvent("invite_player_inner", "weixin_circle");
                }

            } else if (view.getId() == R.id.wxf_invite_btn) {
                if (gameConfig == null) {
                    loadGameConfig();
                }
                if (inviter != null && gameConfig != null) {
                    inviter.shareToWeixinFriend();
                    StatReporter.reportEvent("invite_player_inner", "weixin_friend");
                }
            }
        }
    }

}
