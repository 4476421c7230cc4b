/*
 * Lists the signed-in user's friend servers and switches the screen between the login prompt, VIP
 * prompt, create button, error and list states. refreshState is the single entry point. When
 * signed out it shows the login tip; when signed in it either loads the invite count and servers
 * or, if the connection is not up, arms a 10-second timeout. Servers load in two steps, owned
 * first and joined after, and are merged into allServers, the list the adapter draws from.
 * EventBus events and returning from the invite screen rerun refreshState, while status pushes
 * patch entries in place and server taps ask the API whether to join or start.
 */
package com.duowan.mcbox.mconline.ui.home;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendServerAdapter;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.ui.friendserver.CreateFriendServerActivity;
import com.duowan.mcbox.mconline.ui.friendserver.FriendServerInviteActivity;
import com.duowan.mcbox.mconline.ui.friendserver.StartDomainWarningActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.FriendServerDescDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipPricePackageActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.zaltalix.voicechat.view.XListView;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mcbox.serverapi.netgen.push.DomainStatusInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.DoMainServerInviteListRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.PrepareDomainGameRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.event.DomainEvents;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendServerFragment extends BaseFragment implements XListView.XListViewListener {

 /**
  * Pending 10-second connection timeout from refreshState; it is cancelled when owned servers
  * arrive or before a new timer is armed.
  */
 private rx.Subscription refreshSubscription;

    private View createServerBtn;
    private View openVipRect;

    /**
     * Optional listener; it receives true when the login tip is shown or a login-state event is
     * not visible, and false once the server list has loaded.
     */
    private rx.functions.Action1<Boolean> resultCallback;

    private XListView listView = null;
    private FriendServerAdapter adapter = null;
    private LoadingCustomLayout loadingLayout = null;
    private View createTipLayer = null;
    private LinearLayout topLayer = null;
    private View loginTipLayer = null;
    private TextView inviteMsgTv = null;
    /**
     * Merged owned-then-joined list; the same object is passed to FriendServerAdapter in
     * bindViews, so it is only cleared and refilled, never reassigned.
     */
    private List<GetMyDomainServersRsp.DataBean> allServers = new ArrayList<>();
    /**
     * Both lists stay null until their first successful load; mergeServers skips a null list.
     */
    private List<GetMyDomainServersRsp.DataBean> ownedServers = null;
    private List<GetMyDomainServersRsp.DataBean> joinedServers = null;
    private boolean loggedIn = false;

    /**
     * 首次打开服务器列表，先判断登录状态进行相应提示
     * 已登录状态，正常显示服务器列表，判断是否有权限（是否买过套餐）
     * 如有，显示创建服务器按钮，
     * 无，显示按钮开通会员套餐，点击跳转套餐购买页
     * 未登录状态，显示提示登录。点击跳转登录
     **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_server_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up before listeners are bound, because bindListeners uses
        // createServerBtn and loadingLayout, and refreshState needs every view.
        bindViews();
        bindListeners();
        refreshState();

        // Registered last because the sticky subscriptions below can be delivered immediately on
        // registration, and each handler touches views that bindViews has just set.
        EventBusHelper.register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // 50002 is the request code used by onInviteClick, so returning from the invite screen
            // with RESULT_OK reloads the invite count and servers.
            if (requestCode == 50002) {
                refreshState();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * notifyResultCallback drops values while this is null, so it must be set before the first
     * refresh to receive the initial state.
     */
    public void setResultCallback(rx.functions.Action1<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void loadInviteList() {
        // When signed out nothing is requested, and the invite text keeps whatever it last showed.
        if (AccountManager.getInstance().isLoggedIn()) {
            DomainServerApi.getInviteList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showInviteCount,
                            Throwable::printStackTrace);
        }
    }

    private void showInviteCount(DoMainServerInviteListRsq rsq) {
        // A null response, an empty data list or a detached fragment falls back to the plain
        // title. Otherwise the count fills the invite_tile_msg format, so 3 invites give that text
        // with 3 inserted.
        if (rsq == null || rsq.data.size() == 0 || !isAdded()) {
            inviteMsgTv.setText(R.string.invite_title_text);
        } else {
            inviteMsgTv.setText(String.format(AppContext.getApplication().getString(R.string.invite_tile_msg), rsq.data.size()));
        }
    }

    private void bindViews() {
        inviteMsgTv = (TextView) getView().findViewById(R.id.invite_msg_tv);
        loginTipLayer = getView().findViewById(R.id.show_login_tip);
        topLayer = (LinearLayout) getView().findViewById(R.id.top_layer);
        createTipLayer = getView().findViewById(R.id.create_tip_layer);
        loadingLayout = (LoadingCustomLayout) getView().findViewById(R.id.custom_layer);
        createServerBtn = getView().findViewById(R.id.create_server_btn);
        openVipRect = getView().findViewById(R.id.open_vip_rect);

        listView = (XListView) getView().findViewById(R.id.list_view);
        // Load-more is switched off, which is why onLoadMore is empty; pull-to-refresh stays on
        // and calls onRefresh.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new FriendServerAdapter(getActivity(), allServers).setOnServerClickListener(this::onServerClick);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        getView().findViewById(R.id.login_btn).setOnClickListener(this::onLoginClick);
        getView().findViewById(R.id.sever_des_btn).setOnClickListener(this::onServerDescClick);
        createServerBtn.setOnClickListener(this::onCreateServerClick);

        getView().findViewById(R.id.open_vip_btn).setOnClickListener(this::onVipPriceClick);
        getView().findViewById(R.id.open_vip_more_tv).setOnClickListener(this::onVipHomeClick);

        getView().findViewById(R.id.invite_msg_btn).setOnClickListener(this::onInviteClick);
        // A retry tap on the error view runs the full refreshState again, including the login
        // check.
        loadingLayout.setOnErrorRetryListener(this::refreshState);
    }

    void onLoginClick(View view) {
        startActivityForResult(new Intent(AppContext.getApplication(), LoginActivity.class), 5);
    }

    void onServerDescClick(View view) {
        new FriendServerDescDialog(getActivity())
                .show();
    }

    void onCreateServerClick(View view) {
        startActivity(new Intent(getActivity(), CreateFriendServerActivity.class));
    }

    void onVipPriceClick(View view) {
        // The visit is reported twice, as a keyed event and as a plain event id, then the price
        // page opens tagged with the purchase source.
        StatReporter.event("vip_page_goto").put("friend_server", "vip_price").report();
        StatReporter.onEvent("vip_fromhyf");
        startActivity(
                new Intent(getActivity(), VipPricePackageActivity.class)
                        .putExtra("buy_vip_from", "vip_fromhyf_done")
        );
    }

    void onVipHomeClick(View view) {
        StatReporter.event("vip_page_goto").put("friend_server", "vip_home").report();
        startActivity(new Intent(getActivity(), VipHomeActivity.class).putExtra("com_from", "房间列表"));
    }

    void onInviteClick(View view) {
        startActivityForResult(new Intent(getActivity(), FriendServerInviteActivity.class), 50002);
    }

    final void refreshState() {
        if (isNotLoggedIn()) {
            showLoginTip();
        } else {
            if (ConnectManager.getInstance().isConnected()) {
                // When connected, the loading view is shown and the invite count and server list
                // are fetched side by side; the server list alone decides the final state.
                loadingLayout.showLoading();
                loadInviteList();
                loadMyServers();
            } else {
                // not connected yet: show a network error if nothing arrives within 10 seconds
                SubscriptionUtil.cancelSubscription(refreshSubscription);
               refreshSubscription = rx.Observable.timer(10L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onLoadTimeout,
                                Throwable::printStackTrace);
                addSubscription(refreshSubscription);
            }
        }
    }

    void onLoadTimeout(Long aLong) {
       // Runs only if neither onOwnedServersLoaded nor a later refreshState call cancelled the
       // timer first.
       showError(getString(R.string.net_error_tip2));
    }

    private void notifyResultCallback(boolean loading) {
        if (resultCallback != null) {
            resultCallback.call(loading);
            loggedIn = loading;
        }
    }

    private boolean isNotLoggedIn() {
        return !AccountManager.getInstance().isLoggedIn();
    }

    private void showLoginTip() {
        topLayer.setVisibility(View.GONE);
        loginTipLayer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        createTipLayer.setVisibility(View.GONE);
        // Reports true to the result callback, the same value sent for a login-state event that is
        // not visible.
        notifyResultCallback(true);
    }

    /**
     * Differs from showCreateButton only in which of createServerBtn and openVipRect is visible;
     * both hide the loading view and the login tip.
     */
    private void showVipTip() {
        topLayer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loginTipLayer.setVisibility(View.GONE);
        createTipLayer.setVisibility(View.VISIBLE);
        createServerBtn.setVisibility(View.GONE);
        openVipRect.setVisibility(View.VISIBLE);
    }

    private void showCreateButton() {
        topLayer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loginTipLayer.setVisibility(View.GONE);
        createTipLayer.setVisibility(View.VISIBLE);
        createServerBtn.setVisibility(View.VISIBLE);
        openVipRect.setVisibility(View.GONE);
    }

    private void loadMyServers() {
        if (AccountManager.getInstance().isLoggedIn()) {
            // Nickname and avatar URL come from AccountManager, so getUserInfo() must return a
            // user while signed in. No observeOn is applied here. The error path reaches the main
            // thread through SubscriptionUtil.runOnMain, and the success path hands off to
            // loadJoinedServers, whose results are observed on the main thread.
            DomainServerApi.getMyDomainServers(AccountManager.getInstance().getNickName(),AccountManager.getInstance().getUserInfo().getAvatarUrl())
                    .subscribe(this::onOwnedServersLoaded,
                            this::onOwnedLoadError);
        }
    }

    void onOwnedServersLoaded(GetMyDomainServersRsp rsq) {
        // Owned servers arriving shows the connection works, so the pending offline timeout is
        // cancelled before the joined list is requested.
        SubscriptionUtil.cancelSubscription(refreshSubscription);
        setOwnedServers(rsq.data);
        // Joined servers are fetched only after owned ones succeed; a failure on the owned list
        // shows the error and skips this step.
        loadJoinedServers();
    }

  void onOwnedLoadError(Throwable throwable) {
      throwable.printStackTrace();
      SubscriptionUtil.runOnMain(() -> onRefreshError(throwable));
  }

    void onRefreshError(Throwable throwable) {
        showError(throwable.getMessage());
    }

    private void loadJoinedServers() {
        DomainServerApi.getJoinedDomainServers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onJoinedServersLoaded,
                        this::onJoinedLoadError);
    }

    void onJoinedServersLoaded(GetMyDomainServersRsp rsq) {
        // Overwrites the previous joined list; mergeServers then rebuilds allServers from both
        // lists.
        joinedServers = rsq.data;
        mergeServers();
        updateListState();
    }

   void onJoinedLoadError(Throwable throwable) {
       throwable.printStackTrace();
       showError(throwable.getMessage());
   }

     private void updateListState() {
         // False is reported before the view is chosen, marking the list as loaded.
         notifyResultCallback(false);

         // With no servers at all, an expired VIP sees the VIP offer and anyone else sees the
         // create button. For example, 0 owned and 0 joined with isVipExpired() true ends in
         // showVipTip.
         if (allServers.size() == 0) {
             if (AccountManager.getInstance().isVipExpired()) {
                 showVipTip();
             } else {
                 showCreateButton();
             }
         } else {
             refreshList();
         }
     }

    private void mergeServers() {
        // Owned servers come first, then joined ones: 2 owned and 3 joined give 5 entries, with
        // the owned ones at positions 0 and 1.
        allServers.clear();
        if (ownedServers != null) {
            allServers.addAll(ownedServers);
        }
        if (joinedServers != null) {
            allServers.addAll(joinedServers);
        }
    }

    private void setOwnedServers(List<GetMyDomainServersRsp.DataBean> ownedServers) {
        if (ownedServers != null) {
            for (int i = 0; i < ownedServers.size(); i++) {
                // Only owned beans are flagged iamOwner; joined beans keep whatever the response
                // set.
                ownedServers.get(i).iamOwner = true;
            }
        }
        this.ownedServers = ownedServers;
    }

    private GetMyDomainServersRsp.DataBean findServerById(int serverId) {
        // Linear search that returns the first bean with this sid, or null when the server is not
        // in the current list.
        for (GetMyDomainServersRsp.DataBean bean : allServers) {
            if (bean.sid == serverId) {
                return bean;
            }
        }
        return null;
    }

    private void showError(String message) {
        // Every loading indicator, including the list's pull header, is cleared before the message
        // shows. The list header, create tip and login tip are hidden.
        getLoadingHelper().hide();
        topLayer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        listView.stopRefresh();
        listView.stopLoadMore();
        loadingLayout.showError(message);
        createTipLayer.setVisibility(View.GONE);
        loginTipLayer.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        topLayer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading layout is put into its content view so the refreshed list shows, with the
        // header visible.
        loadingLayout.showContent();
        createTipLayer.setVisibility(View.GONE);
        loginTipLayer.setVisibility(View.GONE);
    }

    private void refreshList() {
        // Both pull indicators are stopped, so a pull-to-refresh that started through onRefresh
        // ends here.
        listView.stopRefresh();
        listView.stopLoadMore();
        adapter.notifyDataSetChanged();
        showLoadingState();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the servers, not the invite count, and skips the loading
        // view that refreshState would show.
        loadMyServers();
    }

    @Override
    public void onLoadMore() {
    }

    private void onServerClick(GetMyDomainServersRsp.DataBean bean) {
        // checkGameVersion gates every tap; when it returns false nothing else happens.
        if (BoxDetailLauncher.checkGameVersion(getActivity(), 14, "0.14")) {
            // An expired VIP blocks only the server's owner. An expired user tapping a server
            // owned by someone else still goes on to prepareJoinServer.
            if (AccountManager.getInstance().isVipExpired() && bean.ownerId == AccountManager.getInstance().getUserId()) {
                showRenewDialog();
            } else {
                prepareJoinServer(bean);
            }
        }
    }

    private void prepareJoinServer(GetMyDomainServersRsp.DataBean bean) {
        // The result comes back on the main thread; a failure is only printed, so the tap then has
        // no visible effect.
        DomainServerApi.prepareDomainGame(bean.sid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsq -> onPrepareResult(bean, rsq),
                        Throwable::printStackTrace);
    }

    void onPrepareResult(GetMyDomainServersRsp.DataBean bean, PrepareDomainGameRsp rsq) {
        int status = rsq.status;
        // Status 1 joins with the returned data and status 2 leads to startServer with the tapped
        // bean. Any other status shows rsq.desc, or a fallback tip when desc is null or empty.
        if (status == 1) {
            StatReporter.onEvent("domain_join_server");
            // Joins with rsq.data rather than the tapped bean, so the player counts come from this
            // response.
            joinServer(rsq.data);
        } else if (status == 2) {
            StatReporter.onEvent("domain_start_server");
            startServer(bean);
        } else if (org.apache.commons.lang3.StringUtils.isEmpty(rsq.desc)) {
            ToastUtils.show(getString(R.string.not_user_friend_tip));
        } else {
            ToastUtils.show(rsq.desc);
        }
    }

    private void showRenewDialog() {
        new DialogBuilder(getContext())
                .setType(0)
                .setTitle("续费会员")
                .setMessage("您的会员已过期，续费会员才能继续使用好友服")
                .setConfirmText("续费会员").setConfirmListener(this::openVipPackage)
                .show();
    }

    void openVipPackage() {
        StatReporter.event("vip_page_goto").put("friend_server", "vip_price").report();
        startActivity(new Intent(getActivity(),
                VipPricePackageActivity.class));
    }

    private void joinServer(GetMyDomainServersRsp.DataBean bean) {
        // The server counts as full once current players reach the maximum: 8 of 8 shows the full
        // toast, while 7 of 8 continues.
        if (bean.curPlayers >= bean.maxPlayers) {
            ToastUtils.show(getString(R.string.friend_server_full));
        } else {
            DomainServerHolder.setServer(bean);
            // The host activity is cast to BaseActivity, so this fragment must sit inside one.
            BoxDetailLauncher.launchGame((BaseActivity) getActivity(), bean);
        }
    }

    private void startServer(GetMyDomainServersRsp.DataBean bean) {
        DomainServerHolder.setServer(bean);
        // Starting is handed to StartDomainWarningActivity, which opens after the bean has been
        // stored in DomainServerHolder.
        startActivity(new Intent(getActivity(), StartDomainWarningActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(ConnectManager.LoginStateEvent event) {
        refreshState();
        // Every login-state event refreshes; when event.visible is false the callback also gets
        // true, after whatever refreshState reported.
        if (!event.visible) {
            notifyResultCallback(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DomainEvents.FriendServerRefreshEvent event) {
        // Both refresh events rerun the full refreshState, including the login check.
        refreshState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DomainEvents.DomainServerUpdateEvent event) {
        refreshState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DomainEvents.DomainStatusEvent event) {
       DomainStatusInfo info = event.statusInfo;
        // Status pushes patch the matching bean in place without a reload; pushes for servers not
        // in allServers are ignored.
        GetMyDomainServersRsp.DataBean bean =findServerById(info.sid);
        if (bean != null) {
            bean.gameStatus = info.gameStatus;
            bean.curPlayers = info.playerNum;
            bean.creatorName = info.creatorName;
            bean.gameVer = info.gameVer;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
