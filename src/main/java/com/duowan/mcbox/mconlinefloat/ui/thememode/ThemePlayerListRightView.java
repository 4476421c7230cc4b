/*
 * Right-hand panel of the theme player list that shows at most one of three areas: a player's
 * detail card, the friend request panel or the invite panel. Callers switch between them with
 * showPlayer, showFriendRequest and showInvite, and each of these hides the other areas. While
 * attached, the panel listens for friend changes and friend requests and reloads the request list
 * and the invite friend list in response.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.event.FriendChangedEvent;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.FriendRequestLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.InviteView;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mcbox.serverapi.netgen.bean.ClaimerInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemePlayerListRightView extends FrameLayout {
    private Context context;

    private View contentView;
    private ThemePlayerItemView playerItemView;
    private FriendRequestLayer friendRequestLayer;
    private InviteView inviteView;
    private RelativeLayout friendRequestPanel;
    private RelativeLayout invitePanel;

    public ThemePlayerListRightView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ThemePlayerListRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThemePlayerListRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public ThemePlayerListRightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.theme_player_right_view, null);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        playerItemView = (ThemePlayerItemView) contentView.findViewById(R.id.theme_player_item_view);
        friendRequestLayer = (FriendRequestLayer) contentView.findViewById(R.id.friend_request_layer);
        inviteView = (InviteView) contentView.findViewById(R.id.invite_view);
        friendRequestPanel = (RelativeLayout) findViewById(R.id.rl_friend_request);
        invitePanel = (RelativeLayout) findViewById(R.id.rl_invite);

        bindListeners();
    }

    /**
     * Registration happens only here and has no guard flag, so it relies on attach and detach
     * calls alternating.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    private void bindListeners() {
        // Consumes touches on the panel background so they do not reach views behind it.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * A null player hides every area. Otherwise the gift panel is closed before setData, so a
     * panel left open for the previous player does not carry over.
     */
    public void showPlayer(PlayerItem player) {
        if (player == null) {
            playerItemView.setVisibility(GONE);
            friendRequestPanel.setVisibility(GONE);
            invitePanel.setVisibility(GONE);
        } else {
            playerItemView.setVisibility(VISIBLE);
            playerItemView.hideGiveGiftView();
            friendRequestPanel.setVisibility(GONE);
            invitePanel.setVisibility(GONE);
            playerItemView.setData(player);
        }
    }

    /**
     * Only hides and shows areas; the request list is reloaded by the bus handlers below.
     */
    public void showFriendRequest() {
        playerItemView.setVisibility(GONE);
        friendRequestPanel.setVisibility(VISIBLE);
        invitePanel.setVisibility(GONE);
    }

    /**
     * Reloads the friend list and its title each time the invite area opens.
     */
    public void showInvite() {
        playerItemView.setVisibility(GONE);
        friendRequestPanel.setVisibility(GONE);
        invitePanel.setVisibility(VISIBLE);
        inviteView.getFriendView().getFriend();
        inviteView.refreshFriendTitle();
    }

    /**
     * Both lists are refreshed even while hidden, so they are up to date when next shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendChangedEvent event) {
        friendRequestLayer.refreshList();
        inviteView.getFriendView().getFriend();
        inviteView.refreshFriendTitle();
    }

    /**
     * The left panel counts this same event on its tab; here the request list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClaimerInfo claimerInfo) {
        friendRequestLayer.refreshList();
    }

}
