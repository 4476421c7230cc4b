/*
 * Shows one player's detail card: nickname, charm, role skin, and buttons to give a gift, add the
 * player as a friend or kick them out. setData binds a PlayerItem, fills the name, asks for the
 * charm by player id, applies any cached role skin and sets button visibility from the self, host
 * and friend states. The charm label, skin image and friend button are then updated by bus events
 * handled on the main thread. Bus registration follows window attachment through the registered
 * flag. setData must run before any button is tapped, since every click handler reads the bound
 * player.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.event.FriendChangedEvent;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.PlayerRoleSkinMap;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.model.SendGiftNoticeMsg;
import com.duowan.mcbox.mconlinefloat.ui.KickOutDialog;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.event.CoreEvents.CharmChangedEvent;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.retrofit.RetrofitApi;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePlayerItemView extends FrameLayout {
    private Context context;

    private TextView titleView;
    private ImageView skinView;
    private TextView nameView;
    private TextView charmView;
    private Button addFriendButton;
    private LinearLayout giveGiftButton;
    private LinearLayout kickOutView;


    private PlayerItem player;
    private View contentView;
    private ThemeGiveGiftView giveGiftView;
    /**
     * True while subscribed to the event bus; keeps the constructor, attach and detach paths from
     * registering or unregistering twice.
     */
    private boolean registered;
    public ThemePlayerItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ThemePlayerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThemePlayerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public ThemePlayerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the card layout, fills this frame with it and looks up the child views; this must
     * happen before bindListeners, which attaches handlers to those views.
     */
    private void initViews() {

        contentView = LayoutInflater.from(context).inflate(R.layout.theme_player_item_view, null);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        kickOutView = (LinearLayout) contentView.findViewById(R.id.tv_kick_out);
        titleView = (TextView) contentView.findViewById(R.id.iv_user_title);
        skinView = (ImageView) contentView.findViewById(R.id.iv_user_skin);
        nameView = (TextView) contentView.findViewById(R.id.tv_user_name);
        charmView = (TextView) contentView.findViewById(R.id.tv_charm);
        addFriendButton = (Button) contentView.findViewById(R.id.bt_add_friend);
        giveGiftButton = (LinearLayout) contentView.findViewById(R.id.bt_give_gift);
        giveGiftView = (ThemeGiveGiftView) contentView.findViewById(R.id.theme_give_gift_view);
        bindListeners();

        // Registers in every constructor path; the view unregisters when detached from the window
        // and registers again when attached, asking again for the charm it may have missed.
        EventBusHelper.register(this);
        registered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            EventBusHelper.register(this);
            registered = true;
            // With no player bound yet there is no id to query, so only the registration is
            // restored.
            if (player != null) {
                getCharm();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before calling super stops bus events from reaching a view that is leaving
        // the window.
        if (registered) {
            EventBusHelper.unregister(this);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    private void bindListeners() {

        // The player is read at tap time, so after a later setData the gift panel targets the
        // newly bound player.
        giveGiftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giveGiftView.setVisibility(View.VISIBLE);
                giveGiftView.setPlayerItem(player);
            }
        });
        // Any touch that reaches this frame closes the gift panel; returning false leaves the
        // event unconsumed so normal touch handling continues.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                giveGiftView.setVisibility(View.GONE);
                return false;
            }
        });

        kickOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only while PlayerManager still knows this client id, so a
                // player who has left gets no kick dialog.
                if (PlayerManager.getInstance().hasPlayer(player.clientId)) {
                    KickOutDialog dialog = new KickOutDialog<>(context, PlayerManager.getInstance().getPlayer(player.clientId),
                            PlayerManager.getInstance().getOptions());
                    dialog.show();
                }
            }
        });
        addFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.addFriend(player, ToastUtil.getAddSource());
            }
        });
    }

    /**
     * The player must not be null because it is dereferenced at once; for the user's own card all
     * three action buttons are hidden.
     */
    public void setData(PlayerItem player) {
        this.player = player;

        nameView.setText(this.player.getNickName());

        // The charm label is not written here; it changes only when a CharmChangedEvent arrives.
        getCharm();

        refreshRoleSkin();

        if (player.self) {
            giveGiftButton.setVisibility(GONE);
            addFriendButton.setVisibility(GONE);
            kickOutView.setVisibility(GONE);
        } else {
            giveGiftButton.setVisibility(VISIBLE);
            //as房主
            if(GameContext.isHost()){
                kickOutView.setVisibility(VISIBLE);
            } else{
                kickOutView.setVisibility(GONE);
            }
            // The friend flag gives the first visibility; refreshFriendState below overrides it
            // whenever the IPC proxy is available.
            if (player.friend) {
                addFriendButton.setVisibility(GONE);
            } else {
                addFriendButton.setVisibility(VISIBLE);
            }
            refreshFriendState();
        }
    }

    /**
     * Passes the cached skin map, if there is one, through the same handler the bus uses, so a
     * newly bound player gets a skin without waiting for the next map event.
     */
    private void refreshRoleSkin() {
        //检查是否有缓存
        PlayerRoleSkinMap cachePlayerRoleSkinMap = EventBusHelper.getService(PlayerRoleSkinMap.class);
        // With no cached map the skin view keeps its current image until a PlayerRoleSkinMap event
        // arrives.
        if (cachePlayerRoleSkinMap != null) {
            onEventMainThread(cachePlayerRoleSkinMap);
        }
    }

    /**
     * Needs a bound player, since the id is read from it.
     */
    private void getCharm() {
        RetrofitApi.queryCharm(player.getId());
    }

    public void hideGiveGiftView() {
        giveGiftView.setVisibility(GONE);
    }

    /**
     * Charm is queried again only when the gift went to the player shown here, for example
     * receiverUid 1001 with bound player id 1001.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendGiftNoticeMsg msg) {
        //刷魅力
        if (player != null && msg.receiverUid == player.getId()) {
            getCharm();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendChangedEvent event) {
        if (player != null) {
            refreshFriendState();
        }
    }

    /**
     * Asks the float service over IPC about this player's id, sent as a string, and hides the add
     * button when the returned id list contains that id. With no proxy, the visibility set earlier
     * by setData stays as it is.
     */
    private void refreshFriendState() {
        IFloatService ipc = FloatConfig.getIpcProxy();
        if (ipc != null) {
            QueryIsMyFriendRsp friendRsp = ipc.isFriends(player.getId() + "");
            if (friendRsp != null && friendRsp.getData() != null &&
                    friendRsp.getData().contains(player.getId())) {
                addFriendButton.setVisibility(View.GONE);

            } else {
                addFriendButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sticky subscription, so a skin map posted as sticky earlier can be handed over on
     * registration. Only the entry keyed by the player's clientId is loaded, with no placeholder,
     * and an empty clientId skips loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PlayerRoleSkinMap playerRoleSkinMap) {
        //检查是否有该玩家数据更新
        if (player != null && org.apache.commons.lang3.StringUtils.isNotEmpty(player.clientId)) {
            Picasso.with(context).load(playerRoleSkinMap.roleSkinMap.get(player.clientId)).noPlaceholder().into(skinView);
        }
    }

    /**
     * Writes the event's charm number as text, for example 42 becomes "42".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CharmChangedEvent event) {
        charmView.setText(String.valueOf(event.charm));
    }
}
