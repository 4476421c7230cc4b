/*
 * Builds a float-layer panel for inviting players, with three share buttons and a paged friend
 * list. getOnlineFriendList resets the list and, for non-visitors, asks the float service for the
 * first 20 entries. The reply arrives later through onFriendListLoaded, which is called from
 * outside this class. That method appends the entries to friendList, toggles the empty tip, and
 * enables pull-to-load only when a full page of 20 came back. onLoadMore then requests the next
 * page, starting at the current list size. Each share button first reads game params into the
 * static GameContext field and creates the ShareHelper once. It shares only when both the params
 * and the helper exist.
 */
package com.duowan.mcbox.mconlinefloat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.share.ShareHelper;
import com.duowan.mcbox.mconlinefloat.adapter.InviteFriendAdapter;
import com.duowan.mcbox.mconlinefloat.manager.FloatServiceManager;
import com.duowan.mcbox.mconlinefloat.view.XListView;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.game.GameContext;
import com.duowan.mconline.core.stat.StatHelper;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendLayout extends LinearLayout implements XListView.XListViewListener{

    private Context context = null;
    private View contentView = null;
    /**
     * Created lazily on the first share click once game params are known, then reused for later
     * clicks.
     */
    private ShareHelper shareHelper = null;

    private RelativeLayout qqInviteBtn = null;
    private RelativeLayout wxfInviteBtn = null;
    private RelativeLayout wxqInviteBtn = null;
    private InviteFriendAdapter friendAdapter = null;
    private TextView noOnlineFriendTip = null;
    private XListView friendListView = null;
    private ProgressBar loadingProgress = null;

    /**
     * Accumulates all loaded pages. The adapter holds this same list, so it is cleared and
     * appended in place rather than replaced.
     */
    private List<FriendListInfo.FriendInfoEntity> friendList = new ArrayList<>();

    public InviteFriendLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public InviteFriendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @TargetApi(11)
    public InviteFriendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public InviteFriendLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.invite_friend_layout,null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindViews();
    }

    private void bindViews(){
        qqInviteBtn = (RelativeLayout) contentView.findViewById(R.id.qq_invite_btn);
        wxfInviteBtn = (RelativeLayout) contentView.findViewById(R.id.wxf_invite_btn);
        wxqInviteBtn = (RelativeLayout) contentView.findViewById(R.id.wxq_invite_btn);
        friendListView = (XListView)contentView.findViewById(R.id.friend_list_view);
        noOnlineFriendTip = (TextView)contentView.findViewById(R.id.no_oline_friend_tip);
        loadingProgress = (ProgressBar)contentView.findViewById(R.id.get_friend_loading);

        qqInviteBtn.setOnClickListener(new ButtonClickListener());
        wxqInviteBtn.setOnClickListener(new ButtonClickListener());
        wxfInviteBtn.setOnClickListener(new ButtonClickListener());

        // Both pull gestures start off; load-more is switched on only after a full page arrives.
        friendListView.setPullLoadEnable(false);
        friendListView.setPullRefreshEnable(false);
        friendListView.setXListViewListener(this);
    }

    private void loadFriends(boolean append){
        // Offset for the request: 0 for a fresh load, otherwise the number already held. For
        // example, it is 40 after two full pages.
        int startIndex = append?friendList.size():0;
        try {
            // The page size of 20 matches the full-page check in onFriendListLoaded. A
            // RemoteException only prints a trace, so the spinner shown by the caller stays
            // visible.
            FloatServiceManager.getInstance().requestFriendList(startIndex,20,2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getGameParams(){
        try {
            // Overwrites the shared static on every click. If the call throws, the assignment
            // never happens and the previous value stays.
            GameContext.gameParams = FloatServiceManager.getInstance().getGameParams();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The helper is built only once, from the params available at that moment. The cast throws
        // if the context is not an Activity.
        if(GameContext.gameParams!=null&&shareHelper==null){
            shareHelper = new ShareHelper((Activity) context,GameContext.gameParams);
        }
    }

    /**
     * Left empty; pull-to-refresh is switched off in bindViews.
     */
    @Override
    public void onRefresh() {
        //下拉刷新
    }

    public void onFriendListLoaded(FriendListInfo friendListInfo){
        // The spinner and the load-more footer are stopped even when the result is null, so a
        // failed page leaves the list as it was.
        loadingProgress.setVisibility(View.GONE);
        friendListView.stopLoadMore();
        if(friendListInfo!=null){
            // Appends rather than replaces; getOnlineFriendList clears the list before a fresh
            // load, so pages do not repeat.
            friendList.addAll(friendListInfo.getData());
            // Checks the running total, so an empty later page keeps the existing entries visible.
            if(friendList.size()==0){
                friendListView.setVisibility(View.GONE);
                noOnlineFriendTip.setVisibility(View.VISIBLE);
                friendListView.setPullLoadEnable(false);
            }else{
                friendListView.setVisibility(View.VISIBLE);
                noOnlineFriendTip.setVisibility(View.GONE);
            }

            // Decides on this page alone. For example, pages of 20 and then 7 enable load-more
            // after the first and disable it after the second.
            if(friendListInfo.getData().size()>=20){
                friendListView.setPullLoadEnable(true);
            }else{
                friendListView.setPullLoadEnable(false);
            }
            // Created on the first non-null result over friendList; after that it only needs a
            // notify.
            if(friendAdapter==null){
                friendAdapter=new InviteFriendAdapter(context,friendList);
                friendListView.setAdapter(friendAdapter);
            }else{
                friendAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onLoadMore() {
        //上滑加载
        loadFriends(true);
    }


    /**
     * Each branch refreshes the params first, then shares and records a stat event only if both
     * the helper and the params exist. Otherwise the click does nothing.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.qq_invite_btn){
                getGameParams();
                if(shareHelper!=null&&GameContext.gameParams!=null){
                    shareHelper.shareToQQ();
                    StatHelper.onEventValue("invite_player_inner", "qq");
                }

            }else if(view.getId()==R.id.wxq_invite_btn){
                getGameParams();
                if(shareHelper!=null&&GameContext.gameParams!=null){
                    shareHelper.shareToWeixinCircle();
                    StatHelper.onEventValue("invite_player_inner", "weixin_circle");
                }
            }else if(view.getId()==R.id.wxf_invite_btn){
                getGameParams();
                if(shareHelper!=null&&GameContext.gameParams!=null){
                    shareHelper.shareToWeixinFriend();
                    StatHelper.onEventValue("invite_player_inner", "weixin_friend");
                }
            }
        }
    }

    /**
     * Also hides the spinner, so a panel closed mid-load does not reopen with it showing.
     */
    public void hide(){
        setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Same rule as the request panel: the visitor text at 12sp, otherwise the no-friends tip at
     * 15sp.
     */
    public void updateEmptyTip(){
        try {
            if(FloatServiceManager.getInstance().isVisitor()){
                noOnlineFriendTip.setText(R.string.visitor_friend_tip);
                noOnlineFriendTip.setTextSize(12);
            }else{
                noOnlineFriendTip.setText(R.string.no_online_friend_tip);
                noOnlineFriendTip.setTextSize(15);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getOnlineFriendList(){
        // The reset runs before the visitor check, so a visitor sees the panel with the list
        // hidden and emptied, and no request is sent.
        setVisibility(View.VISIBLE);


        friendListView.setVisibility(View.GONE);
        friendListView.stopLoadMore();
        friendList.clear();

        try {
            if(FloatServiceManager.getInstance().isVisitor()){
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The spinner stays visible until onFriendListLoaded or hide turns it off.
        loadingProgress.setVisibility(View.VISIBLE);
        noOnlineFriendTip.setVisibility(View.GONE);

        loadFriends(false);
    }
}
