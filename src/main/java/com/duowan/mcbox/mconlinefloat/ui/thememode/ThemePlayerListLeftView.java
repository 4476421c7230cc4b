/*
 * Left-hand panel of the theme player list: three tabs for players, friend requests and invites,
 * above a RecyclerView of players. A sticky bus event carrying GamePlayerInfo objects is mapped to
 * PlayerItem objects, sorted, stored in playerItems, checked against the friend service over IPC
 * and handed to the inner adapter. The first non-empty list also fires the item click listener
 * once for row 0. Friend-request events raise a counter shown on the request tab until
 * resetClaimCount clears it, and callers set tab and row highlights through the select methods.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mconline.core.util.BaseRecyclerAdapter;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.bean.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePlayerListLeftView extends FrameLayout {
    private Context context;

    private TextView playerListTab;
    private TextView friendRequestTab;
    private TextView inviteFriendTab;
    private RecyclerView playerList;
    private PlayerListAdapter playerAdapter;
    /**
     * Passed to the adapter constructor and handed to it again on every setItems; each list event
     * clears and refills it in place.
     */
    private List<PlayerItem> playerItems = new ArrayList<>();
    private com.zhy.a.b.b_2.a_2<PlayerItem> playerItemClickListener;
    private View.OnClickListener friendRequestClickListener;
    private View.OnClickListener inviteViewClickListener;
    /**
     * Set once the automatic row-0 click has fired; later list events do not select again.
     */
    private boolean defaultSelected;
    private View contentView;
    /**
     * Number of ClaimerInfo events since the last resetClaimCount.
     */
    private int claimCount;
    private boolean eventBusRegistered;

    public ThemePlayerListLeftView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ThemePlayerListLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThemePlayerListLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public ThemePlayerListLeftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }


    /**
     * Inflates the panel, sets up the RecyclerView vertically and registers on the bus;
     * playerItems is already initialised here because field initialisers run before the
     * constructor body.
     */
    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.theme_player_left_view, null);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        playerListTab = (TextView) findViewById(R.id.tv_player_list);
        friendRequestTab = (TextView) findViewById(R.id.tv_friend_request);
        playerList = (RecyclerView) findViewById(R.id.rv_player_list);
        inviteFriendTab = (TextView) findViewById(R.id.tv_invite_friend);

        playerAdapter = new PlayerListAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playerList.setLayoutManager(layoutManager);
        playerList.setAdapter(playerAdapter);

        EventBusHelper.register(this);
        eventBusRegistered = true;

        bindListeners();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only after a detach has cleared the flag, so the registration made in
        // initViews is not repeated.
        if (!eventBusRegistered) {
            EventBusHelper.register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (eventBusRegistered) {
            EventBusHelper.unregister(this);
            eventBusRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Also hands the listener to the adapter for row taps; the same listener receives the
     * automatic row-0 selection.
     */
    public void setPlayerItemClickListener(com.zhy.a.b.b_2.a_2<PlayerItem> playerItemClickListener) {
        this.playerItemClickListener = playerItemClickListener;
        playerAdapter.a(this.playerItemClickListener);
    }

    public void setFriendRequestClickListener(OnClickListener friendRequestClickListener) {
        this.friendRequestClickListener = friendRequestClickListener;
        friendRequestTab.setOnClickListener(this.friendRequestClickListener);
    }

    public void setInviteViewClickListener(OnClickListener inviteViewClickListener) {
        this.inviteViewClickListener = inviteViewClickListener;
        inviteFriendTab.setOnClickListener(this.inviteViewClickListener);
    }

    /**
     * The context must be castable to the skin type used here, or the cast throws; the tab
     * background switches between its selected and plain drawables.
     */
    public void setPlayerListTitleSelected(boolean isSelected) {
        if (isSelected) {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(playerListTab, "background", R.drawable.theme_left_tab_1_selected);
        } else {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(playerListTab, "background", R.drawable.theme_left_tab_1);
        }
    }

    /**
     * Same pattern as the player tab, using the friend request drawables.
     */
    public void setFriendRequestSelected(boolean isSelected) {
        if (isSelected) {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(friendRequestTab, "background", R.drawable.theme_left_tab_3_selected);
        } else {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(friendRequestTab, "background", R.drawable.theme_left_tab_3);
        }
    }

    /**
     * Same pattern as the player tab, using the invite drawables.
     */
    public void setInviteFriendSelected(boolean isSelected) {
        if (isSelected) {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(inviteFriendTab, "background", R.drawable.theme_left_tab_2_selected);
        } else {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(inviteFriendTab, "background", R.drawable.theme_left_tab_2);
        }
    }

    /**
     * The adapter checks the index against its size; an index past the end leaves the old
     * highlight in place.
     */
    public void setSelectedPlayerItem(int position) {
        playerAdapter.setSelectedIndex(position);
    }


    private void bindListeners() {
        // Returning true consumes touches on the panel background, so they are not passed to views
        // behind it.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(List<GamePlayerInfo> gamePlayerInfos) {
        // Sort example for two players who are neither self nor host: with lhs "a" and rhs "b",
        // rhs.compareTo(lhs) is positive, so "b" comes first; with equal names, ids 3 and 7 give 7
        // - 3 = 4, so 7 comes first. The source is an in-memory list, so toBlocking().first()
        // returns the sorted list at once.
        List<PlayerItem> items = rx.Observable.from(gamePlayerInfos)
                .map(this::toPlayerItem)
                // self first, then the host, then by game name and id, both descending
                .toSortedList((lhs, rhs) -> lhs.equals(rhs) ? 0
                        : rhs.self ? 1
                        : lhs.self ? -1
                        : rhs.host ? 1
                        : lhs.host ? -1
                        : rhs.gameName.equals(lhs.gameName) ? rhs.id - lhs.id
                        : rhs.gameName.compareTo(lhs.gameName))
                .toBlocking()
                .first();

        // Refilled in place, so anything holding this list sees the new contents.
        playerItems.clear();
        playerItems.addAll(items);
        playerAdapter.setItems(playerItems);

        // A lone item needs no friend lookup; joinPlayerUids also needs at least one id other than
        // the user's, since it cuts off a trailing comma.
        if(playerItems.size() > 1){
            IFloatService ipc = FloatConfig.getIpcProxy();
            if (ipc != null) {
                QueryIsMyFriendRsp rsp = ipc.isFriends(joinPlayerUids());
                updateFriendStatus(rsp);
            }
        }

        // If no listener is set yet, selection waits for a later list event;
        // getDefaultItemAndSelect gives callers a manual way to select.
        if (!defaultSelected && playerItemClickListener != null) {
            if (playerItems != null && playerItems.size() > 0) {
                // The view and holder arguments are passed as null, so the listener must cope with
                // them.
                playerItemClickListener.b(null, null, playerItems.get(0), 0);
                defaultSelected = true;
            }
        }
    }

    /**
     * An item counts as host when the room creator id matches and as self when the logged-in user
     * id matches; both values come from GameContext, which must be filled before lists arrive.
     */
    PlayerItem toPlayerItem(GamePlayerInfo gamePlayerInfo) {
        boolean host = GameContext.roomInfo.creatorId == gamePlayerInfo.id;
        boolean self = GameContext.userInfo.getUserId() == gamePlayerInfo.id;
        PlayerItem item = createPlayerItem(gamePlayerInfo, host, self);

        return item;
    }

    /**
     * 最新的是否好友字段刷新 QueryIsMyFriendRsp rsp
     */
    public void updateFriendStatus(QueryIsMyFriendRsp rsp) {
        // An exception while marking, for example from a null response or null data, goes to the
        // empty error handler and stops marking the remaining items.
        rx.Observable.from(playerItems).subscribe(playerItem -> markFriendFlag(rsp, playerItem), throwable -> {
        });
    }

    /**
     * Sets the friend flag from the returned id list, then hands the whole list to the adapter
     * again after each item.
     */
    void markFriendFlag(QueryIsMyFriendRsp rsp, PlayerItem playerItem) {
        playerItem.friend = rsp.getData().contains(playerItem.id);

        playerAdapter.setItems(playerItems);
    }

    /**
     * Builds a comma list of every id except the user's: ids 10 (self), 20 and 30 give "20,30,"
     * and then "20,30" once the last character is cut.
     */
    private String joinPlayerUids() {
        String playerUids = "";
        for (int i = 0; i < playerItems.size(); i++) {
            if (GameContext.userInfo.getUserId() != playerItems.get(i).id) {
                playerUids = playerUids + playerItems.get(i).id + ",";
            }
        }
        playerUids = playerUids.substring(0, playerUids.length() - 1);

        return playerUids;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClaimerInfo claimerInfo) {
        // Each request event adds one; after three events the tab shows the label followed by
        // "(3)".
        claimCount++;
        friendRequestTab.setText(context.getString(R.string.theme_notifaction) + "(" + claimCount + ")");

    }

    /**
     * Clears the count and restores the plain tab label.
     */
    public void resetClaimCount() {
        claimCount = 0;
        friendRequestTab.setText(context.getString(R.string.theme_notifaction));
    }

    private PlayerItem createPlayerItem(GamePlayerInfo player, boolean host, boolean self) {
        PlayerItem item = new PlayerItem();
        item.id = player.id;
        item.gameName = player.gameName;
        item.nickName = player.nickName;
        item.host = host;
        item.self = self;
        item.appVer = player.appVer;
        item.clientId = player.clientId;
        item.reportedTimes = player.reportedTimes;
        item.vipExpire = player.vipIsExpire;
        item.avatarUrl = player.avatarUrl;
        return item;
    }

    /**
     * Row adapter that starts with playerItems and tracks one highlighted row; -1 means none,
     * because no position equals it.
     */
    private class PlayerListAdapter extends BaseRecyclerAdapter<PlayerItem> {
        private int selectedIndex = -1;
        private boolean initialized;

        public PlayerListAdapter(Context context) {
            super(context, R.layout.theme_player_item, playerItems);
            try {
                initialized = FloatConfig.readFlag(initialized);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setItems(List<PlayerItem> items) {
            d = items;
            c();
        }

        /**
         * Accepts any index below the current size: with 3 rows, 2 is taken and 5 is ignored, and
         * negative values also pass the check.
         */
        public void setSelectedIndex(int selectedIndex) {
            if (selectedIndex < d.size()) {
                this.selectedIndex = selectedIndex;
                c();
            }
        }

        @Override
        protected void convert(com.zhy.a.b.a.c_2 holder, PlayerItem item, int position) {
            ImageView avatarView = holder.c(R.id.iv_avatar);
            ImageView hostMarkView = holder.c(R.id.iv_host_mark);
            ImageView vipMarkView = holder.c(R.id.iv_vip_mark);
            TextView nameView = holder.c(R.id.tv_player_name);
            // Rows are recycled, so every mark, colour and background is set in both branches to
            // clear what a previous item left behind.
            if (item.host) {
                hostMarkView.setVisibility(VISIBLE);
            } else {
                hostMarkView.setVisibility(GONE);
            }

            nameView.setText(item.nickName);

            if (item.self) {
                ((solid.ren.skinlibrary.b.a_2) b).dynamicAddView(nameView, "textColor", R.color.float_title_color);
            } else {
                ((solid.ren.skinlibrary.b.a_2) b).dynamicAddView(nameView, "textColor", R.color.float_translate_white);
            }

            // VIP rows show the mark and pass a colour to the circle transform; other rows pass -1
            // in that position.
            if (item.isVip()) {
                vipMarkView.setVisibility(VISIBLE);
                Picasso.with(b).load(item.avatarUrl)
                        .placeholder(R.drawable.float_avatar_default)
                        .transform(new CircleTransform(0, 4, Color.parseColor("#ffe032")))
                        .into(avatarView);
            } else {
                vipMarkView.setVisibility(GONE);
                Picasso.with(b).load(item.avatarUrl)
                        .placeholder(R.drawable.float_avatar_default)
                        .transform(new CircleTransform(0, 4, -1))
                        .into(avatarView);
            }

            // The chosen row gets white at alpha 0x33; every other row has its background cleared.
            if (position == selectedIndex) {
                holder.y().setBackgroundColor(Color.parseColor("#33FFFFFF"));
            } else {
                holder.y().setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Highlights row 0 and returns it, or returns null without changing the selection when the
     * list is empty.
     */
    public PlayerItem getDefaultItemAndSelect(){
        PlayerItem playerItem = null;
        if (playerItems != null && playerItems.size() > 0) {
            setSelectedPlayerItem(0);
            playerItem = playerItems.get(0);
        }
        return playerItem;
    }
}
