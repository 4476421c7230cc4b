/*
 * Shows details of the current room: name, game mode, map, creator avatar and name, like count and
 * rank, room number and network status. It also drives a like button and, for the host, a
 * lock-room checkbox. Room text is filled once, on the first show2 while in game, from the shared
 * GameContext.gameInfo, which like results and like broadcasts also update. Whether the user
 * already liked the creator is fetched over the IPC client, and the button stays hidden until that
 * answer arrives. Lock requests go out when the checkbox changes. Their outcome arrives as a
 * LockResultEvent on the event bus, which this view joins when it is constructed. While a request
 * is pending, further toggles are undone.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.log.LogUtil;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.core.RoomLockController;
import com.duowan.mcbox.mconlinefloat.event.LockResultEvent;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconlinefloat.view.LikeDialog;
import com.duowan.mcbox.serverapi.netgen.rsp.HasLikedRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.event.LikeEvent;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.jni.NativeChat;
import com.duowan.mconline.core.jni.NativePositionHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomInfoLayer extends FrameLayout {

    private Context context;
    /**
     * Indexed by the level from getUpsDelay: 0 is worst and 3 is best.
     */
    private String[] networkLevels = new String[]{"网络糟糕", "网络一般", "网络良好", "网络优秀"};
    private View contentView = null;
    private TextView roomNameView = null;
    private TextView gameModeView = null;
    private TextView mapNameView = null;
    private ImageView homeownerAvatar = null;
    private FrameLayout btnLayer = null;
    private TextView rankMessageView = null;
    private TextView btnText = null;
    private ImageView btnIcon = null;
    private TextView userNameView = null;
    private TextView roomNumView;
    /**
     * Current like state of this user toward the room creator; it decides which label the like
     * button shows.
     */
    private boolean likedHomeowner = false;
    /**
     * True once checkHasLiked has answered successfully, so a later refresh can show the button
     * without asking again.
     */
    private boolean likeInfoReady = false;
    /**
     * Set the first time room info is filled in, so refreshRoomInfo writes the views only once.
     */
    private boolean infoLoaded = false;
    private TextView tipText = null;
    private TextView netStatusView;
    private CheckBox lockGameCheckbox;
    private TextView lockGameGuide;

    /**
     * Time of the last confirmed lock, used to reject a new lock within 10000 ms.
     */
    private long lastLockTime = 0;
    /**
     * True from sending a lock request until its LockResultEvent arrives; checkbox changes made in
     * between are undone.
     */
    private boolean lockPending = false;
    private boolean connected = true;
    private boolean lockChecked;
    /**
     * Set while the code itself toggles the checkbox, so onLockChanged treats that change as its
     * own and not as user input.
     */
    private boolean suppressLockListener;


    public RoomInfoLayer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RoomInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RoomInfoLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoomInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Registering here means the view receives lock and like events from construction onward,
     * whether or not it is shown.
     */
    private void init() {
        initLayout();
        EventBusHelper.register(this);
    }

    @SuppressLint("InflateParams")
    private void initLayout() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.room_info_layer, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        // findViews reads GameContext (local room flag and game id) during construction, so room
        // data must already be set when this view is created.
        findViews();
    }

    private void requestLikeStatus() {
        IFloatService ipcClient = FloatConfig.getIpcClient();
        // With no IPC client no request is made, and the like button stays invisible.
        if (ipcClient != null) {
            ipcClient.checkHasLiked(GameContext.gameInfo.creatorId, this::onHasLikedResult, this::onHasLikedFailed);
        }
    }

    void onHasLikedResult(HasLikedRsp rsp) {
        applyLikeState(true, rsp.liked);
    }

    void onHasLikedFailed(Integer code, String errorMessage) {
        // A failure counts as not liked and not ready. applyLikeState then hides the button again,
        // and a later show2 will not retry because infoLoaded is already set.
        applyLikeState(false, false);
    }

    private void refreshRoomInfo() {
        // If the game has not started yet, infoLoaded stays false and the next show2 tries again.
        if (!infoLoaded && FloatConfig.isInGame()) {
            infoLoaded = true;
            String gameModeStr;
            if (NativePositionHelper.isCreativeMode()) {
                gameModeStr = getContext().getString(R.string.game_setting_mode_create);
            } else {
                gameModeStr = getContext().getString(R.string.game_setting_mode_survival);
            }
            roomNameView.setText(GameContext.gameInfo.name);
            gameModeView.setText(String.format(getContext().getString(R.string.game_type_text), gameModeStr));
            mapNameView.setText(String.format(getContext().getString(R.string.map_type_text), GameContext.gameInfo.mapTypeName));
            userNameView.setText(GameContext.gameInfo.creatorName);
            updateRankText();
            String avatar = GameContext.gameInfo.creatorIcon;
            // Blank or whitespace-only icon URLs are skipped, which leaves the avatar view as the
            // layout defines it.
            if (!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(avatar.trim())) {
                Picasso.with(getContext())
                        .load(avatar)
                        .transform(new CircleTransform(0f))
                        .placeholder(R.drawable.float_avatar_default)     // optional
                        .error(R.drawable.float_avatar_default)                 // optional
                        .into(homeownerAvatar);
            }
            // The host and visitors need no like status, and a known status need not be fetched
            // again. Only a regular guest without a known status waits for checkHasLiked, with the
            // button hidden.
            if (likeInfoReady || GameContext.isHost() || FriendUtil.isVisitor((int) GameContext.currentUser.getUserId())) {
                updateLikeButton();
            } else {
                btnLayer.setVisibility(INVISIBLE);
                requestLikeStatus();
            }
            if (GameContext.isHost()) {
                tipText.setText(R.string.like_host_bottom_tip);
            } else {
                tipText.setText(R.string.like_bottom_tip);
            }

        }
    }

    private void updateRankText() {
        // Fills the rank template with the like count and rank held in gameInfo, which like
        // results and broadcasts keep up to date.
        rankMessageView.setText(String.format(getContext().getString(R.string.rank_mesg_text), GameContext.gameInfo.like, GameContext.gameInfo.likeRank));
    }

    private void updateLikeButton() {
        btnLayer.setVisibility(VISIBLE);
        // The host cannot like their own room, so the button becomes a share button and the lock
        // controls appear. The room name is placed left of the checkbox so the two do not overlap.
        if (GameContext.isHost()) {
            btnText.setText(R.string.share_liked_text);
            btnIcon.setBackgroundResource(R.drawable.like_share);
            btnLayer.setBackgroundResource(R.drawable.xuanyao_like_btn_select);
            lockGameCheckbox.setVisibility(View.VISIBLE);
            if (McboxKeyProvider.isShowLockGuide())
                lockGameGuide.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) roomNameView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.lock_game_checkbox);
        } else {
            // The label offers the opposite of the current state: "like" when not liked, "unlike"
            // when already liked.
            if (!likedHomeowner) {
                btnText.setText(R.string.liked_homeowner_text);
                btnIcon.setBackgroundResource(R.drawable.zan);
                btnLayer.setBackgroundResource(R.drawable.like_btn_select);
            } else {
                btnText.setText(R.string.unliked);
                btnIcon.setBackgroundResource(R.drawable.unzan);
                btnLayer.setBackgroundResource(R.drawable.unlike_btn_select);
            }
        }
    }

    public void show2() {
        setVisibility(VISIBLE);
        refreshRoomInfo();
    }

    public void setConnectState(boolean connected) {
        this.connected = connected;
        if (netStatusView != null) {
            // updateDelay only rewrites this text while connected is true, so after a false here
            // the disconnect tip stays in place.
            netStatusView.setText(R.string.game_disconnect_tip);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void updateDelay() {
        if (FloatConfig.isInGame() && netStatusView != null && connected) {
            IFloatService ipcClient = FloatConfig.getIpcClient();
            if (ipcClient != null) {
                int level = ipcClient.getUpsDelay();
                // -1 means no level is available, so the raw delay in milliseconds is shown;
                // levels 0 to 3 pick a word from networkLevels.
                if (level == -1) {
                    netStatusView.setText(AppContext.getString2(R.string.delay_txt) + ipcClient.getNetDelay() + AppContext.getString2(R.string.ms));
                } else {
                    netStatusView.setText(networkLevels[level]);
                }
            }
        }
    }

    private void findViews() {
        roomNumView = (TextView) contentView.findViewById(R.id.room_num);
        netStatusView = (TextView) contentView.findViewById(R.id.net_status);
        // Local rooms have no server room number or network delay, so both views are hidden.
        if (GameContext.isLocalRoom()) {
            roomNumView.setVisibility(GONE);
            netStatusView.setVisibility(GONE);
        } else {
            roomNumView.setVisibility(VISIBLE);
            netStatusView.setVisibility(VISIBLE);
            updateDelay();
            try {
                roomNumView.setText("房间号：" + String.valueOf(GameContext.gameInfo.getGameId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tipText = (TextView) contentView.findViewById(R.id.tip_text);
        roomNameView = (TextView) contentView.findViewById(R.id.room_name_textview);
        gameModeView = (TextView) contentView.findViewById(R.id.game_mode_textview);
        mapNameView = (TextView) contentView.findViewById(R.id.map_name_textview);
        homeownerAvatar = (ImageView) contentView.findViewById(R.id.homeowner_avatar);
        btnLayer = (FrameLayout) contentView.findViewById(R.id.btn_layer);
        rankMessageView = (TextView) contentView.findViewById(R.id.rank_mesg_textview);
        btnText = (TextView) contentView.findViewById(R.id.btn_text);
        btnIcon = (ImageView) contentView.findViewById(R.id.btn_icon);
        userNameView = (TextView) contentView.findViewById(R.id.user_name_textview);
        lockGameCheckbox = (CheckBox) contentView.findViewById(R.id.lock_game_checkbox);
        lockGameGuide = (TextView) findViewById(R.id.lock_game_guide);
        // clickListener is a field initializer; those run before the constructor body, so it is
        // already set when init reaches this line.
        btnLayer.setOnClickListener(clickListener);
        lockGameGuide.setOnClickListener(clickListener);
        lockGameCheckbox.setOnCheckedChangeListener(this::onLockChanged);
    }

    void onLockChanged(CompoundButton buttonView, boolean isChecked) {
        // A user toggle during a pending request is undone at once, so the checkbox keeps showing
        // the state that was requested.
        if (lockPending && !suppressLockListener) {
            toggleLockSilently();
            return;
        }
        if (!suppressLockListener) {
            lockPending = true;
            int mNeedPsw = isChecked ? 1 : 0;
            lockChecked = isChecked;
            if (lockChecked) {
                // Only locking is throttled. For example, after a confirmed lock at t=0 and an
                // unlock at t=3 s, a new lock at t=7 s gives 7000 < 10000, so it is undone with a
                // toast and no request goes out.
                if (System.currentTimeMillis() - lastLockTime < 10000) {
                    ToastUtils.showShort(getContext().getString(R.string.lock_too_often));
                    toggleLockSilently();
                    lockPending = false;
                    return;
                }
            }
            try {
                RoomLockController.getInstance().setRoomLock(GameContext.gameInfo.getGameId(), mNeedPsw, PlayerManager.getInstance().getPlayerList());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * toggle fires the change listener synchronously, so the flag makes onLockChanged ignore this
     * change instead of sending or undoing a request.
     */
    private void toggleLockSilently() {
        suppressLockListener = true;
        lockGameCheckbox.toggle();
        suppressLockListener = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LockResultEvent event) {
        String code = event.code;
        // On success, the checkbox state tells whether this was a lock or an unlock. Only a lock
        // updates lastLockTime for the throttle.
        if ("200".equals(code)) {
            if (lockGameCheckbox.isChecked()) {
                NativeChat.sendMessage(AppContext.getString2(R.string.open_msg) + "已锁房", false);
                lastLockTime = System.currentTimeMillis();
            } else {
                NativeChat.sendMessage(AppContext.getString2(R.string.close_msg) + "已取消锁房", false);
            }
        } else {
            // Any other code undoes the user's toggle so the checkbox matches the room's real lock
            // state.
            toggleLockSilently();
            LogUtil.e(code);
        }
        // Cleared in both cases so the next user toggle is handled normally.
        lockPending = false;
    }

    private void applyLikeState(boolean ready, boolean liked) {
        likeInfoReady = ready;
        likedHomeowner = liked;
        // updateLikeButton always makes the button visible, so the not-ready case hides it again
        // afterwards.
        updateLikeButton();
        if (!ready) {
            btnLayer.setVisibility(INVISIBLE);
        }
    }

    void onClick(View view) {
        if (view.getId() == R.id.btn_layer) {
            onLikeClick();
        }
        if (view.getId() == R.id.lock_game_guide) {
            hideLockGuide();
        }
    }

    private void hideLockGuide() {
        lockGameGuide.setVisibility(GONE);
        // The preference is saved so that updateLikeButton does not show the guide again.
        McboxKeyProvider.setShowLockGuide(false);
    }

    private void onLikeClick() {
        if (GameContext.isHost()) {
            new LikeDialog(getContext()).show();
        } else if (FriendUtil.isVisitor((int) GameContext.currentUser.getUserId())) {
            ToastUtils.showShort(R.string.visitor_like_tip);
        } else {
            // 1 sends a like and 0 cancels one. A cancel asks for confirmation first; a like is
            // sent at once.
            int likeAction = likedHomeowner ? 0 : 1;
            if (likeAction == 0) {
                DialogBuilder dialog = new DialogBuilder(getContext());
                dialog.setStyle(0)
                        .setMessage(getContext().getString(R.string.cancel_like_tip))
                        .setOnConfirmListener(() -> onLikeAction(likeAction))
                        .show();
            } else {
                sendLike(likeAction);
            }
        }
    }

    void onLikeAction(int likeType) {
        sendLike(likeType);
    }

    private void sendLike(final int likeType) {
        if (FloatConfig.isInGame()) {
            if (likeType == 1) {
                FloatConfig.trackStat("click_liked_homeowner");
            } else {
                FloatConfig.trackStat("cancel_click_liked_homeowner");
            }
            IFloatService ipcClient = FloatConfig.getIpcClient();
            if (ipcClient != null) {
                // The button stays disabled until onLikeResult or onLikeFailed re-enables it,
                // which blocks repeat requests. Without an IPC client nothing is sent.
                btnLayer.setEnabled(false);
                ipcClient.likeHomeowner(GameContext.gameInfo.creatorId, likeType,
                        rsq -> onLikeResult(likeType, rsq),
                        (code, message) -> onLikeFailed(likeType, code, message));
            }
        }
    }

    void onLikeResult(int likeType, LikedHomeOwnerRsq rsq) {
        applyLikeResult(true, likeType, rsq.like, rsq.rank, rsq.code);
    }

    void onLikeFailed(int likeType, Integer code, String message) {
        // Failure codes are reduced to 3000, which has its own toast, or 500, which stands for any
        // other failure.
        applyLikeResult(false, likeType, 0, "", code == 3000 ? 3000 : 500);
    }

    private void applyLikeResult(boolean ok, int likeType, int like, String rank, int code) {
        btnLayer.setEnabled(true);
        if (ok) {
            // The shared gameInfo is updated so that updateRankText and other readers see the
            // server's new count and rank. The like state follows the action that was sent.
            GameContext.gameInfo.like = like;
            GameContext.gameInfo.likeRank = rank;
            likedHomeowner = likeType == 1;
            updateLikeButton();
            updateRankText();
        } else {
            if (code == 3000) {
                ToastUtils.showLong(R.string.unlike_homeowner_tip);
            } else {
                ToastUtils.showLong(R.string.request_fail);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LikeEvent event) {
        // Handles likes from other players: the room's count and rank change and an announcement
        // goes to game chat.
        onLikeBroadcast(event.info.playerId, event.info.likeType, event.info.like, event.info.rank);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RoomInfoLayer.this.onClick(view);

        }
    };

    private void onLikeBroadcast(int playerId, int likeType, int like, String rank) {
        GameContext.gameInfo.like = like;
        GameContext.gameInfo.likeRank = rank;
        updateRankText();
        if (likeType == 1) {
            FloatConfig.trackStat("be_liked");
        }
        // A player with an empty name gets no chat message, but the count and rank are still
        // updated above.
        String playerName = PlayerManager.getInstance().getPlayer(playerId).name;
        if (!playerName.equals("")) {
            String likeMsg;
            if (likeType == 1) {
                // Likes and cancels use different templates and different format-code prefixes.
                likeMsg = "§d" + String.format(getContext().getString(R.string.like_home_owner_text), playerName);
            } else {
                likeMsg = "§b" + String.format(getContext().getString(R.string.cancel_like_home_owner_text), playerName);
            }
            NativeChat.sendMessage(likeMsg, false);
        }
    }
}
