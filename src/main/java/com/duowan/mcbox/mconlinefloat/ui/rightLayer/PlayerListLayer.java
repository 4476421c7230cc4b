/*
 * Player list for the current room: a RecyclerView with a count header, a loading bar and a guide
 * image. onPlayersLoaded turns server GamePlayerInfo into PlayerItems, sorts them, refills the
 * shared players list and, when possible, marks friends through the float service before
 * refreshList builds or updates the adapter. The players list instance is given to PlayerAdapter
 * when the adapter is first created, so the clear and addAll calls must mutate it in place for the
 * adapter to see the changes.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.PlayerAdapter;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.McboxServiceConnector;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.prefs.McboxKeyProvider;

import java.util.ArrayList;
import java.util.List;

public class PlayerListLayer extends FrameLayout{

    private Context context = null;
    private View rootView = null;

    /**
     * Shared with PlayerAdapter; it is filled in place and never reassigned after initData.
     */
    private List<PlayerItem> players = null;
    private ImageView guideImage;

    private RecyclerView playerRecycler = null;
    private ProgressBar loadingBar = null;
    private TextView playerNumText = null;
    private PlayerAdapter playerAdapter;
    /**
     * Set in onPlayersLoaded before mapping, because toPlayerItem and joinPlayerIds compare player
     * ids against it.
     */
    private long myUserId = 0;

    public PlayerListLayer(Context context) {
        super(context);
        this.context = context;
        initData();
    }

    public PlayerListLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayerListLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initData();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerListLayer(Context context, AttributeSet attrs, int defStyle, int defStyle0) {
        super(context, attrs, defStyle, defStyle0);
        this.context = context;
        initData();
    }

    private void initData(){
        players = new ArrayList<>();
        initView();
    }

    private void initView(){
        rootView = LayoutInflater.from(context).inflate(R.layout.player_layer, null);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(rootView, mLayoutParams);
        initRecycler();
    }

    private void initRecycler(){
        guideImage = (ImageView) rootView.findViewById(R.id.guide_player_list_iv);
        playerNumText = (TextView) rootView.findViewById(R.id.player_num);
        playerRecycler = (RecyclerView) rootView.findViewById(R.id.player_list);
        playerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingBar = (ProgressBar) rootView.findViewById(R.id.get_players_loading);

        // The list and guide stay hidden until the first refresh; only the loading bar shows.
        playerRecycler.setVisibility(GONE);
        guideImage.setVisibility(GONE);
    }

    public void refreshList(){
        // With 3 players in an 8-slot room the text is the number_txt string followed by "（3/8）".
        String content = context.getResources().getString(R.string.number_txt) + "（" + players.size() + "/" + GameContext.room.maxPlayers + "）";
        playerNumText.setText(content);

        // The adapter is built on the first refresh and reused after that.
        if(playerAdapter == null ){
            playerAdapter = new PlayerAdapter(getContext(), players, GameContext.getPlayerListMode());
            playerAdapter.setPlayerNumView(playerNumText);
            playerRecycler.setAdapter(playerAdapter);

            playerRecycler.setItemAnimator(new DefaultItemAnimator());
        }else{
            playerAdapter.c();
        }

        playerAdapter.c(playerRecycler);
        playerRecycler.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
    }

    public void onPlayersLoaded(final List<GamePlayerInfo> players){
        loadingBar.setVisibility(GONE);

        // The loading bar is hidden even when this returns early without data.
        if (!McboxServiceConnector.isConnected() || playerNumText == null || playerRecycler == null || context == null) {
            return;
        }
        myUserId = GameContext.userInfo.getUserId();

        // from() over an in-memory list emits synchronously, so toBlocking().first() returns the
        // sorted list on this thread.
        List<PlayerItem> playerItems = rx.Observable.from(players)
                .map(this::toPlayerItem)
                .toSortedList(PlayerListLayer::comparePlayers)
                .toBlocking()
                .first();
        this.players.clear();
        this.players.addAll(playerItems);

        //是不是好友关系
        if (this.players.size()>1) {
            IFloatService mcboxService = McboxServiceConnector.getService();
            if (mcboxService != null) {
                //不获取自己的好友关系
                QueryIsMyFriendRsp queryIsMyFriendRsp = mcboxService.isFriends(joinPlayerIds());
                queryFriends(queryIsMyFriendRsp);
            }
        }

        //新手指引
        updateGuide(this.players);

        refreshList();

    }

    PlayerItem toPlayerItem(GamePlayerInfo player) {
        boolean isOwner = GameContext.room.creatorId == player.id;
        boolean isSelf = myUserId == player.id;
        return buildPlayerItem(player, isOwner, isSelf);
    }

    //自己排最前，其次房主，其余按游戏名、id倒序
    static Integer comparePlayers(PlayerItem first, PlayerItem second) {
        return first.equals(second) ? 0
                : second.isSelf ? 1
                : first.isSelf ? -1
                : second.isOwner ? 1
                : first.isOwner ? -1
                : second.gameName.equals(first.gameName) ? second.id - first.id
                : second.gameName.compareTo(first.gameName);
    }

    private void updateGuide(final List<PlayerItem> players){
        // With one player or fewer, the guide's visibility and click handler are left unchanged.
        if (players != null && players.size() > 1) {

            guideImage.setOnClickListener(PlayerListLayer::onGuideClick);

            if (McboxKeyProvider.shouldShowPlayerListGuide()) {
                guideImage.setVisibility(VISIBLE);
            } else {
                guideImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the guide and saves the flag so it is not shown on later loads.
     */
    static void onGuideClick(View view) {
        view.setVisibility(GONE);
        McboxKeyProvider.setShowPlayerListGuide(false);
    }

    private PlayerItem buildPlayerItem(GamePlayerInfo player, boolean isOwner, boolean isSelf){
        PlayerItem item = new PlayerItem();

        item.id = player.id;
        item.gameName = player.gameName;
        item.nickName = player.nickName;
        item.isOwner = isOwner;
        item.isSelf = isSelf;
        item.appVer = player.appVer;
        item.clientId = player.clientId;
        item.reportedTimes = player.reportedTimes;
        item.vipIsExpire = player.vipIsExpire;
        return item;
    }

    //去掉自己的id生成好友关系的playerIds
    private String joinPlayerIds() {
        // Joins every id except the local one with commas and then drops the trailing comma. For
        // ids 7 (self), 12 and 15 the result is "12,15".
        String playerIds="";
        for (int i = 0; i < players.size(); i++) {
            playerIds+= myUserId != players.get(i).id ? players.get(i).id+"," : "";
        }
        return playerIds.substring(0,playerIds.length()-1);
    }


    //获取是不是我的好友
    public void queryFriends(QueryIsMyFriendRsp queryIsMyFriendRsp) {

        // Marks each player in turn; refreshList runs once per player.
        rx.Observable
                .from(players)
                .subscribe(player -> onFriendsChecked(queryIsMyFriendRsp, player), Throwable::printStackTrace);
    }

    void onFriendsChecked(QueryIsMyFriendRsp queryIsMyFriendRsp, PlayerItem player) {
        // A player counts as a friend when the response data contains their id.
        player.isFriend = queryIsMyFriendRsp.getData().contains(player.id);

        refreshList();
    }

    public boolean hasFriend(final int userId) {
        // Reports whether any loaded player has this id, computed synchronously over the current
        // list.
        return rx.Observable.from(players)
                .map(PlayerListLayer::getPlayerId)
                .contains(userId)
                .toBlocking()
                .first();
    }

    static Integer getPlayerId(PlayerItem player) {
        return player.id;
    }

}
