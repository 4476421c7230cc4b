/*
 * Shows one tribe's detail screen and picks one of two data paths at start-up. A signed-in user
 * reads the tribe from the local database and follows member changes, while a guest fetches base
 * info and the member list from TribeApi. Both paths reach bindTribeInfo, which fills the standard
 * header or the server-bound header depending on category, and updateMemberList, which derives the
 * user's identity that updateActionButtons uses to show the join, exit, disband, reminder and
 * management controls. Fields such as tribeInfo, identity, masterMember and managerMembers are
 * written by the load callbacks and read by the click handlers, so those handlers expect a load to
 * have finished first. Disbanding, leaving, or finding the tribe disbanded all go through
 * cleanupTribeSession, which drops local chat and database state before returning to the main
 * screen.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.StringArrayAdapter;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerDetailActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.zaltalix.ui.dialog.PayChannelDialog;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeBaseInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeMemberListRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.auth.AuthEvents;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.mconline.core.event.BoxEvents;
import com.duowan.mconline.core.im.helper.ImConversationHelper;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.mconline.core.sync.TribeMemberSync;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.zaltalix.core.model.UserSimple;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.duowan.mcbox.mconline.ui.serviceonline.SnapshotHolderCreator;

/**
 * 部落详情Activity
 */
public class TribeDetailActivity extends BaseActivity {

    private TextView remindText;
    private Button backBtn;
    private Button tribeMgrBtn;
    /* 部落信息 */
    private ImageView tribeIcon;
    private TextView tribeNameText;
    private TextView tribeIdText;
    private TextView provinceText;
    private TextView cityText;
    private TextView typeText;
    /* 标签 */
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    /**
     * Holds the four tag views in display order; bindTribeInfo fills them by index from the
     * comma-separated tag ids.
     */
    private List<TextView> tagViews = new ArrayList<>();
    private TextView descText;
    /* 管理员 */
    private RelativeLayout masterLayout;
    private ImageView masterIcon;
    private TextView masterNameText;
    private RelativeLayout manageLayout1;
    private RelativeLayout manageLayout2;
    private RelativeLayout manageLayout3;
    /**
     * Holds the three manager rows in display order; only this many managers can ever be shown.
     */
    private List<RelativeLayout> manageLayouts = new ArrayList<>();
    /* 部落成员 */
    private TextView memberCountText;
    /* 底部栏 */
    // 群聊提醒
    private RelativeLayout remindLayout;
    //清空聊天记录
    private RelativeLayout clearRecordLayout;
    // 退出部落
    private Button exitBtn;
    // 加入部落
    private LinearLayout joinLayout;
    private Button joinBtn;
    // 查看部落成员
    private RelativeLayout membersLayout;
    // 异常刷新
    private LoadingLayout loadingLayout;
    // 部落管理
    private LinearLayout managersLayout;
    // 举报部落
    private RelativeLayout reportLayout;
    // 部落后台数据库支持
    private TribeDatabase tribeManager;
    /**
     * Per-group member repository; it stays null for guests, because only initTribeManagers
     * creates it.
     */
    private ObjectRepository tribeMemberManager;

    /**
     * Current tribe record, set by either load path; most handlers read it without a null check,
     * so they rely on a load having finished.
     */
    private TribeInfo tribeInfo;
    /**
     * Group id from the intent; it is 0 when the extra is absent.
     */
    private long groupId;
    /**
     * Rebuilt from scratch on every member update, in member-list order.
     */
    private List<TribeMember> managerMembers = new ArrayList<>();
    private TribeMember masterMember;
    private int identity = -1;  // -1:非成员， 0：房主，1：成员，2：管理员
    /**
     * Live subscription to member changes; it is replaced, never stacked, by subscribeTribeEvents.
     */
    private Subscription tribeSubscription;
    /**
     * Index into the tribe_remind string array, so it must stay 0 or 1.
     */
    private int remindStatus = 0; // 群聊提醒状态
    private RongIM rongIM;

    /* 绑定服务器的部落头部 */
    private TextView bindServerNameText;
    private View bindBackBtn;
    private View bindManagerBtn;
    private ImageView bindIconView;
    private TextView bindNameText;
    private TextView bindIdText;
    private TextView bindProvinceText;
    private TextView bindCityText;
    private ConvenientBanner banner;
    private View bindJoinBtn;
    private int category; //部落类型，2代表绑定服务器的部落

    private View detailHead;
    private View titleLayer;
    private View bindHeaderView;

    /**
     * Becomes true only after a successful server refresh, so a failed refresh is retried the next
     * time local data arrives.
     */
    private boolean baseInfoLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers first, so the login and box-detail events handled below can arrive as soon as
        // the screen exists.
        EventBusHelper.register(this);
        // Must run before initViews, because updateHeaderVisibility reads category.
        readIntentExtras();
        setContentView(R.layout.activity_tribe_detail);
        initViews();
        initListeners();
        // Signed-in users take the database path and guests the network-only path; onRetryClick
        // repeats the same choice.
        if (AccountManager.getInstance().isLoggedIn()) {
            initTribeManagers();
        } else {
            loadTribeBaseInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the category 2 header uses the banner, so other categories skip this call; onStop
        // makes the matching call under the same test.
        if (category == 2) {
            banner.a(4000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (category == 2) {
            banner.a();
        }
    }

    // 读取传过来的参数
    private void readIntentExtras() {
        groupId = getIntent().getLongExtra("groupId", 0);
        // Stores the name and id in CurrentTribe, which BoxDetailLauncher later reads when a
        // BoxDetailEvent arrives.
        CurrentTribe.setName(getIntent().getStringExtra("tribeName_1024"));
        CurrentTribe.setId(groupId);
        category = getIntent().getIntExtra("category", 0);
    }

    // 初始化部落后台数据库
    private void initTribeManagers() {
        tribeManager = TribeDatabase.getInstance();
        // The repository is scoped to this group, so member updates observed later belong to this
        // tribe only.
        tribeMemberManager = ObjectRepository.forTribe(groupId);
        loadTribeInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the member subscription before the repositories below are closed.
        SubscriptionUtil.cancelSubscription(tribeSubscription);
        // Both managers are null on the guest path, hence the null checks.
        if (tribeManager != null) {
            tribeManager.close();
        }
        if (tribeMemberManager != null) {
            tribeMemberManager.close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoxEvents.BoxDetailEvent event) {
        // Passes the tribe name and id stored by readIntentExtras rather than the fields of this
        // activity.
        BoxDetailLauncher.launch(this, CurrentTribe.getName(), CurrentTribe.getId(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthEvents.LoginResultEvent event) {
        // A successful login while this screen is open switches it from the guest path to the
        // database path.
        if (event.success && AccountManager.getInstance().isLoggedIn()) {
            //所有初始化操作 （获取实体，initTribeManagers）
            initTribeManagers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 快速登录
        if (requestCode == 6524 && resultCode != 4) {
            loadingLayout.c();
        }
    }

    // ****************************加载页面元素****************************
    private void initViews() {
        tribeMgrBtn = (Button) findViewById(R.id.tribe_mgr_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        tribeIcon = (ImageView) findViewById(R.id.iv_tribe_icon);
        tribeNameText = (TextView) findViewById(R.id.tv_tribe_name);
        tribeIdText = (TextView) findViewById(R.id.tv_tribe_id);
        provinceText = (TextView) findViewById(R.id.tv_province);
        cityText = (TextView) findViewById(R.id.tv_city);
        typeText = (TextView) findViewById(R.id.tv_type);

        tagText1 = (TextView) findViewById(R.id.tv_tag1);
        tagText2 = (TextView) findViewById(R.id.tv_tag2);
        tagText3 = (TextView) findViewById(R.id.tv_tag3);
        tagText4 = (TextView) findViewById(R.id.tv_tag4);
        tagViews.add(tagText1);
        tagViews.add(tagText2);
        tagViews.add(tagText3);
        // The add order fixes which view shows which tag: the first tag goes to tagText1.
        tagViews.add(tagText4);

        descText = (TextView) findViewById(R.id.tv_desc);

        masterLayout = (RelativeLayout) findViewById(R.id.rl_master);
        masterIcon = (ImageView) findViewById(R.id.master_icon);
        masterNameText = (TextView) findViewById(R.id.master_name);
        manageLayout1 = (RelativeLayout) findViewById(R.id.rl_manage1);
        manageLayout2 = (RelativeLayout) findViewById(R.id.rl_manage2);
        manageLayout3 = (RelativeLayout) findViewById(R.id.rl_manage3);
        manageLayouts.add(manageLayout1);
        manageLayouts.add(manageLayout2);
        // The add order fixes which row shows which manager in bindMasterAndManagers.
        manageLayouts.add(manageLayout3);

        memberCountText = (TextView) findViewById(R.id.tv_member_count);

        remindLayout = (RelativeLayout) findViewById(R.id.rl_remind_setting);
        remindText = (TextView) findViewById(R.id.tv_remind_setting);
        clearRecordLayout = (RelativeLayout) findViewById(R.id.rl_clean_record);
        exitBtn = (Button) findViewById(R.id.bt_exit_tribe);
        joinLayout = (LinearLayout) findViewById(R.id.ll_join);
        joinBtn = (Button) findViewById(R.id.bt_join);
        membersLayout = (RelativeLayout) findViewById(R.id.rl_members);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        managersLayout = (LinearLayout) findViewById(R.id.ll_tribe_managers);
        reportLayout = (RelativeLayout) findViewById(R.id.rl_report_tribe);

        initBindViews();

        detailHead = findViewById(R.id.detail_head);
        titleLayer = findViewById(R.id.title_layer);
        bindHeaderView = findViewById(R.id.bind_tribe_header_view);

        // Needs category, which readIntentExtras has already read.
        updateHeaderVisibility();
    }

    private void initBindViews() {
        bindBackBtn = findViewById(R.id.bind_tribe_back_btn);
        bindServerNameText = (TextView) findViewById(R.id.bind_tribe_server_name_tv);
        bindJoinBtn = findViewById(R.id.bind_tribe_server_join_btn);
        bindIconView = (ImageView) findViewById(R.id.bind_tribe_icon_iv);
        bindNameText = (TextView) findViewById(R.id.bind_tribe_name_tv);
        bindIdText = (TextView) findViewById(R.id.bind_tribe_id_tv);
        bindProvinceText = (TextView) findViewById(R.id.bind_tribe_province_tv);
        bindCityText = (TextView) findViewById(R.id.bind_tribe_city_tv);
        bindManagerBtn = findViewById(R.id.bind_tribe_manager_btn);
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
    }

    /**
     * Category 2 swaps the standard head and title bar for the server-bound header; any other
     * value shows the standard pair.
     */
    private void updateHeaderVisibility() {
        if(category == 2) {
            detailHead.setVisibility(View.GONE);
            titleLayer.setVisibility(View.GONE);
            bindHeaderView.setVisibility(View.VISIBLE);
        } else {
            detailHead.setVisibility(View.VISIBLE);
            titleLayer.setVisibility(View.VISIBLE);
            bindHeaderView.setVisibility(View.GONE);
        }
    }

    //从数据库获取数据并展示
    private void loadTribeInfo() {
        loadingLayout.c();
        // The result arrives in onTribeInfoLoaded, or in onTribeInfoError on failure.
        addSubscription(tribeManager.observeTribe(groupId).subscribe(this::onTribeInfoLoaded, this::onTribeInfoError));
        // The reminder status loads in parallel with the tribe record and does not depend on it.
        loadRemindStatus();
    }

    void onTribeInfoLoaded(TribeInfo remoteTribeInfo) {
        // A missing or invalid local record falls through to the server fetch, so a tribe the user
        // has not cached yet is still shown.
        if(remoteTribeInfo != null && remoteTribeInfo.isValid()) {
            // Keeps the object that saveTribe returns, so later reads go through the database
            // copy.
            tribeInfo = tribeManager.saveTribe(remoteTribeInfo);
            bindTribeInfo();
            //订阅部落事件， 更新成员动态
            subscribeTribeEvents();
            loadingLayout.d();
            // The local copy is shown first, then refreshed once from the server.
            fetchBaseInfoOnce();
        } else {
            //调用tribeServer获取基本信息
            loadTribeBaseInfo();
        }
    }

    void onTribeInfoError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    private void loadRemindStatus() {
        rongIM = ImShareSender.getRongIM();
        // Without an IM client the reminder row is hidden and no status is requested.
        if (rongIM == null) {
            remindLayout.setVisibility(View.GONE);
        } else {
            rongIM.getConversationNotificationStatus(Conversation.ConversationType.GROUP, String.valueOf(groupId), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    // DO_NOT_DISTURB maps to index 1 and NOTIFY to index 0; any other status keeps
                    // the previous value.
                    if (conversationNotificationStatus.getValue() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.getValue()) {
                        remindStatus = 1;
                    }
                    if (conversationNotificationStatus.getValue() == Conversation.ConversationNotificationStatus.NOTIFY.getValue()) {
                        remindStatus = 0;
                    }
                    remindText.setText(getResources().getStringArray(R.array.tribe_remind)[remindStatus]);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // On failure the current remindStatus, 0 at start, is still shown.
                    remindText.setText(getResources().getStringArray(R.array.tribe_remind)[remindStatus]);
                }
            });
        }
    }

    private void loadTribeBaseInfo() {
        loadingLayout.c();
        TribeApi.getTribeBaseInfo(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBaseInfoLoaded, this::onBaseInfoError);
    }

    void onBaseInfoLoaded(TribeBaseInfoRsp rsp) {
        // On this path the server record is not saved to the database.
        tribeInfo = rsp.group;
        bindTribeInfo();
        bindServerInfo(rsp.bindServer);
        // The member-list entry stays hidden for guests; only onMembersChanged on the database
        // path shows it.
        membersLayout.setVisibility(View.GONE);
        // The member list must arrive before identity and the action buttons can be worked out.
        loadMembers();
    }

    void onBaseInfoError(Throwable error) {
        error.printStackTrace();
        loadingLayout.b();
    }

    private void fetchBaseInfoOnce() {
        // The guard stops repeat requests once a refresh has succeeded, since each local emission
        // calls this method.
        if(!baseInfoLoaded) {
            TribeApi.getTribeBaseInfo(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onBaseInfoRefreshed, Throwable::printStackTrace);
        }
    }

    void onBaseInfoRefreshed(TribeBaseInfoRsp rsp) {
        baseInfoLoaded = true;
        // Status -1 means the tribe is disbanded for violations; the dialog clears local state and
        // closes the screen on confirm.
        if (rsp.group.getStatus() == -1) {
            showViolationDialog();
        } else {
            /** 沿用本地的owner_name **/
            rsp.group.setOwnerName(tribeInfo.getOwnerName());
            // copyToRealmOrUpdate inserts or replaces the stored tribe with the server copy, which
            // now carries the local owner name.
            tribeManager.executeTransaction(realm -> realm.copyToRealmOrUpdate(rsp.group));
        }
        // Rebinds from tribeInfo, not from rsp.group, so the screen shows whatever the database
        // emitted.
        bindTribeInfo();
        bindServerInfo(rsp.bindServer);
    }

    private void showViolationDialog() {
        // Cleans up before the dialog appears, so local data is gone even if the user never
        // presses confirm.
        cleanupTribeSession();
        new DialogBuilder(this)
                .setStyle(1)
                .setTitle("违规处理")
                .setMessage("部落\"" + tribeInfo.getName() + "\"因违规已被解散。")
                .setConfirmText("我知道了")
                .setOnConfirmListener(this::finish).show();
    }

    private void bindTribeInfo() {
        String iconUrl;
        // An empty or null icon falls back to a fixed default image.
        if (StringUtils.isNotEmpty(tribeInfo.getIcon())) {
            iconUrl = tribeInfo.getIcon();
        } else {
            iconUrl = "http://images.example/default_tribe.png";
        }

        // Category 2 writes into the server-bound header views and otherwise into the standard
        // ones; the description, type and tags below are shared.
        if(category == 2) {
            Picasso.with(this).load(iconUrl).placeholder(R.drawable.tribe_head_icon_bg).error(R.drawable.tribe_head_icon_bg).transform(new CircleTransform(0.0F)).into(bindIconView);
            bindIdText.setText(String.valueOf(tribeInfo.getId()));
            bindNameText.setText(tribeInfo.getName());
            if (StringUtils.isEmpty(tribeInfo.getCity())) {
                bindProvinceText.setVisibility(View.GONE);
            } else {
                bindProvinceText.setText(tribeInfo.getCity());
            }
            // Chooses the banned or the manage handler from the tribe status, see
            // setManagerClickListener.
            setManagerClickListener(bindManagerBtn);
        } else {
            Picasso.with(this).load(iconUrl).placeholder(R.drawable.tribe_head_icon_bg).error(R.drawable.tribe_head_icon_bg).transform(new CircleTransform(0.0F)).into(tribeIcon);
            tribeIdText.setText(String.valueOf(tribeInfo.getId()));
            tribeNameText.setText(tribeInfo.getName());
            if (StringUtils.isEmpty(tribeInfo.getCity())) {
                provinceText.setVisibility(View.GONE);
            } else {
                provinceText.setText(tribeInfo.getCity());
            }
            setManagerClickListener(tribeMgrBtn);
        }

        descText.setText(tribeInfo.getDescription());
        // NumberUtils.toInt returns 0 for text it cannot parse, so a type id of "x" reads tribe
        // type 0, while "3" reads type 3.
        typeText.setText(TagUtils.getInstance().getTribeTypes().get(NumberUtils.toInt(tribeInfo.getTypeIds())));
        // Tags beyond the fourth are dropped: "a,b,c,d,e" splits into five entries and only a to d
        // are shown. An empty string splits into one empty entry, which makes tagText1 visible
        // with no text.
        String[] tribeTags = tribeInfo.getTagIds().split(",");
        for (int i = 0; i < tribeTags.length; i++) {
            if (i < tagViews.size()) {
                tagViews.get(i).setText(tribeTags[i]);
                tagViews.get(i).setVisibility(View.VISIBLE);
            }
        }

        // Status 1 marks a banned tribe, for which the report entry is hidden.
        if (tribeInfo.getStatus() == 1) {
            reportLayout.setVisibility(View.GONE);
        }

    }

    private void bindServerInfo(final TribeBaseInfoRsp.BindServer serverInfo) {
        // A null bound server leaves the server header untouched.
        if(serverInfo != null) {
            bindServerNameText.setText(serverInfo.serverName);
            bindJoinBtn.setOnClickListener(view -> onBindServerClick(serverInfo, view));
            List<String> mURLs = serverInfo.snapshots;
            banner.a(SnapshotHolderCreator.create(), mURLs)
                    .a(new int[]{R.drawable.dot_normal, R.drawable.dot_checked})
                    .a(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setCanLoop(mURLs.size() > 1);
        }
    }

    void onBindServerClick(TribeBaseInfoRsp.BindServer serverInfo, View view) {
        Intent intent = new Intent(this, ServerDetailActivity.class);
        // Opens the server page outside its manager entry.
        intent.putExtra("current_server_id", serverInfo.serverId);
        intent.putExtra("server_manager_entry", false);
        startActivity(intent);
    }

    private void loadMembers() {
        // Used only on the guest path; the database path gets members through subscribeTribeEvents
        // instead.
        TribeApi.getTribeMembers(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMemberListLoaded, this::onMemberListError);
    }

    void onMemberListLoaded(TribeMemberListRsp rsp) {
        // Must come first, because it sets identity, masterMember and managerMembers, which the
        // next two calls read.
        updateMemberList(rsp.data);
        bindMasterAndManagers();
        updateActionButtons();
        loadingLayout.d();
    }

    void onMemberListError(Throwable error) {
        error.printStackTrace();
        loadingLayout.b();
    }

    private void subscribeTribeEvents() {
        // Starts member syncing for this group, then cancels any earlier subscription so only one
        // observer updates the screen.
        TribeMemberSync.sync(groupId);
        SubscriptionUtil.cancelSubscription(tribeSubscription);
        tribeSubscription = tribeMemberManager.observeMembers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMembersChanged, Throwable::printStackTrace);
    }

    void onMembersChanged(List<TribeMember> tribeMembers) {
        // An empty list leaves the members entry as it was instead of hiding it.
        if (tribeMembers.size() > 0) {
            membersLayout.setVisibility(View.VISIBLE);
        }
        updateMemberList((List) tribeMembers);
        bindMasterAndManagers();
        updateActionButtons();
    }

    /**
     * Expects updateMemberList to have run, since it hides all manager rows before this method
     * shows the filled ones.
     */
    private void bindMasterAndManagers() {
        //更新管理员列表
        if (masterMember != null) {
            masterNameText.setText(masterMember.getNickName());
            if (!StringUtils.isEmpty(masterMember.getAvatarUrl())) {
                Picasso.with(this).load(masterMember.getAvatarUrl()).placeholder(R.drawable.avarta_default).error(R.drawable.avarta_default).transform(new CircleTransform(0.0F)).into(masterIcon);
            }
        }
        // The owner row is clickable even before the owner member is known, because the click
        // reads the owner id from tribeInfo.
        masterLayout.setOnClickListener(this::onOwnerClick);
        for (int i = 0; i < managerMembers.size(); i++) {
            // Only the first three managers are shown: five managers fill all rows, and one
            // manager leaves rows two and three hidden.
            if (i < manageLayouts.size()) {
                ((TextView) manageLayouts.get(i).findViewWithTag("manager_name")).setText(managerMembers.get(i).getNickName());
                if (!StringUtils.isEmpty(managerMembers.get(i).getAvatarUrl())) {
                    Picasso.with(this).load(managerMembers.get(i).getAvatarUrl()).transform(new CircleTransform(0.0F)).into((ImageView) manageLayouts.get(i).findViewWithTag("manager_icon"));
                }
                manageLayouts.get(i).setVisibility(View.VISIBLE);
                // Copies the loop index into a final local so the click lambda can capture it.
                final int position = i;
                manageLayouts.get(i).setOnClickListener(view -> onManagerClick(position, view));
            }
        }
    }

    void onOwnerClick(View view) {
        Intent intent = new Intent(this, UserInfoPageActivity.class);
        // The owner id is cast to int to fit the user_box_id extra.
        intent.putExtra("user_box_id", (int) tribeInfo.getOwnerId());
        intent.putExtra("self_not_exit", true);
        startActivity(intent);
    }

    void onManagerClick(int position, View view) {
        Intent intent = new Intent(this, UserInfoPageActivity.class);
        intent.putExtra("user_box_id", (int) managerMembers.get(position).getBoxId());
        intent.putExtra("self_not_exit", true);
        startActivity(intent);
    }

    /**
     * Each identity block sets all the entry controls itself; an identity outside 0 to 2 matches
     * no block and leaves the current visibility in place.
     */
    private void updateActionButtons() {
        //更新成员入口
        if (identity == -1) {
            joinLayout.setVisibility(View.VISIBLE);
            remindLayout.setVisibility(View.GONE);
            clearRecordLayout.setVisibility(View.GONE);
            exitBtn.setVisibility(View.GONE);
            tribeMgrBtn.setVisibility(View.GONE);
            bindManagerBtn.setVisibility(View.GONE);
        }
        if (identity == 0) {
            //房主
            joinLayout.setVisibility(View.GONE);
            remindLayout.setVisibility(View.VISIBLE);
            clearRecordLayout.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);
            exitBtn.setText(R.string.disbandTribe);
            // Replaces the exit listener set in initListeners, so the owner's button disbands
            // instead of leaving.
            exitBtn.setOnClickListener(this::onDisbandClick);
            tribeMgrBtn.setVisibility(View.VISIBLE);
            bindManagerBtn.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        }
        if (identity == 1) {
            //成员
            joinLayout.setVisibility(View.GONE);
            remindLayout.setVisibility(View.VISIBLE);
            clearRecordLayout.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);
            tribeMgrBtn.setVisibility(View.GONE);
            bindManagerBtn.setVisibility(View.GONE);
        }
        if (identity == 2) {
            //管理员
            joinLayout.setVisibility(View.GONE);
            remindLayout.setVisibility(View.VISIBLE);
            clearRecordLayout.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);
            tribeMgrBtn.setVisibility(View.VISIBLE);
            bindManagerBtn.setVisibility(View.VISIBLE);
        }
        // Without an IM client the reminder row stays hidden, whatever the identity.
        if (rongIM == null) {
            remindLayout.setVisibility(View.GONE);
        }
        // Guests cannot report, whatever the tribe status.
        if (!AccountManager.getInstance().isLoggedIn()) {
            reportLayout.setVisibility(View.GONE);
        }
    }

    void onDisbandClick(View view) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setStyle(0);
        dialog.setTitle(this.getString(R.string.disbandTribe));
        dialog.setMessage("解散部落后系统会将所有成员请出部落。确认是否解散部落？");
        dialog.setConfirmText(AppContext.getString2(R.string.confirm_base));
        // The request is sent only after the user confirms.
        dialog.setOnConfirmListener(this::disbandTribeRequest);
        dialog.show();
    }

    void disbandTribeRequest() {
        // The group id is cast to int for this API.
        TribeApi.disbandTribe((int) groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDisbandResult, error -> ToastUtils.showTip("解散部落失败，" + error.getMessage()));
    }

    void onDisbandResult(BaseRsp baseRsp) {
        StatReporter.onEvent("disband_tribe");
        // A 200 code removes local state and closes the screen.
        if (baseRsp.code == 200) {
            cleanupTribeSession();
            finish();
        } else {
            ToastUtils.showTip("成功解散部落");
        }
    }

    private void updateMemberList(List<TribeMember> members) {
        //更新权限入口
        long boxId = AccountManager.getInstance().getBoxId();
        if (boxId == tribeInfo.getOwnerId()) {
            identity = 0;
        }
        // The count is the list size followed by a localized suffix, e.g. 12 members gives "12"
        // plus room_num.
        memberCountText.setText(String.valueOf(members.size()) + getString(R.string.room_num));
        // Managers are rebuilt and all rows hidden, so rows for managers who left do not stay
        // visible.
        managerMembers.clear();
        for (RelativeLayout manageLayout : manageLayouts) {
            manageLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < members.size(); i++) {
            // If the user is not in the list and is not the owner, identity keeps its previous
            // value, initially -1.
            if (members.get(i).getBoxId() == boxId) {
                identity = members.get(i).getIdentity();
            }
            // Identity 0 marks the owner and 2 a manager; plain members, identity 1, are only
            // counted.
            if (members.get(i).getIdentity() == 0) {
                masterMember = members.get(i);
            } else if (members.get(i).getIdentity() == 2) {
                managerMembers.add(members.get(i));
            }
        }
    }

    private void initListeners() {
        // Wires fixed listeners once; the exit button may later be rewired by updateActionButtons.
        backBtn.setOnClickListener(this::onBackPressedClick);
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
        membersLayout.setOnClickListener(this::onMembersClick);
        bindRemindListener();
        bindClearRecordListener();
        bindJoinListener();
        bindExitListener();
        reportLayout.setOnClickListener(this::onReportClick);
        bindBindHeaderListener();
    }

    void onBackPressedClick(View view) {
        finish();
    }

    void onRetryClick(View view) {
        // Retries along the same path that onCreate chose.
        if (AccountManager.getInstance().isLoggedIn()) {
            loadTribeInfo();
        } else {
            loadTribeBaseInfo();
        }
    }

    void onMembersClick(View view) {
        Intent toMembers = new Intent(this, TribeAllMembersActivity.class);
        toMembers.putExtra("groupId", groupId);
        // Passes the tribe name, so tribeInfo must already be loaded.
        toMembers.putExtra("tribeName", tribeInfo.getName());
        startActivity(toMembers);
    }

    void onReportClick(View view) {
        Intent intent = new Intent(this, ReportTribeActivity.class);
        intent.putExtra("tribe_id", tribeInfo.getId());
        startActivity(intent);
    }

    private void setManagerClickListener(View managerBtn) {
        // A banned tribe, status 1, shows the notice dialog instead of opening management.
        if (tribeInfo.getStatus() == 1) {
            managerBtn.setOnClickListener(this::onBannedClick);
        } else {
            managerBtn.setOnClickListener(this::onManageClick);
        }
    }

    void onBannedClick(View view) {
        new DialogBuilder(this)
                .setStyle(1)
                .setTitle("违规处理")
                .setMessage("部落\"" + tribeInfo.getName() + "\"因违规已被封禁。")
                .setConfirmText("我知道了").show();
    }

    void onManageClick(View view) {
        // Passes the current identity so the manager screen knows the user's role.
        startActivity(new Intent(this, TribeManagerActivity.class)
                .putExtra("tribeId", groupId)
                .putExtra("identity", identity));
    }

    private void bindRemindListener() {
        remindLayout.setOnClickListener(this::onRemindClick);
    }

    void onRemindClick(View view) {
        final StringArrayAdapter adapter = new StringArrayAdapter(this, R.array.tribe_remind);
        // Preselects the current status so the dialog shows which option is active.
        adapter.setSelectedIndex(remindStatus);
        final PayChannelDialog remindDialog = new PayChannelDialog(this);
        remindDialog.setAdapter(adapter).hideTitle().hideButtons().setOnItemClickListener(
                (adapterView, itemView, position, id) -> onRemindOptionSelected(remindDialog, adapterView, itemView, position, id)).show();
    }

    void onRemindOptionSelected(PayChannelDialog remindDialog, AdapterView adapterView, View view, int position, long id) {
        remindDialog.dismiss();
        // Position 0 sets NOTIFY and position 1 DO_NOT_DISTURB, matching the indexes of
        // tribe_remind; remindStatus changes only in onSuccess, so a failure leaves the display as
        // it was.
        if (position == 0) {
            rongIM.setConversationNotificationStatus(Conversation.ConversationType.GROUP, String.valueOf(groupId), Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    remindStatus = 0;
                    remindText.setText(getResources().getStringArray(R.array.tribe_remind)[remindStatus]);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showTip(getString(R.string.set_remind_setting_failed));
                }
            });
        }

        if (position == 1) {
            rongIM.setConversationNotificationStatus(Conversation.ConversationType.GROUP, String.valueOf(groupId), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    remindStatus = 1;
                    remindText.setText(getResources().getStringArray(R.array.tribe_remind)[remindStatus]);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showTip(getString(R.string.set_remind_setting_failed));
                }
            });
        }
    }

    private void bindExitListener() {
        exitBtn.setOnClickListener(this::onExitClick);
    }

    void onExitClick(View view) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setStyle(0);
        dialog.setTitle("退出部落");
        dialog.setMessage("确定要退出部落吗？");
        dialog.setConfirmText(AppContext.getString2(R.string.confirm_base));
        dialog.setOnConfirmListener(this::exitTribeRequest);
        dialog.show();
    }

    void exitTribeRequest() {
        UserSimple userSimple = AccountManager.getInstance().getUserSimple();
        // Sends the user's nickname and avatar with the quit request.
        TribeApi.quitTribe((int) groupId, userSimple.getNickName(), userSimple.getAvatarUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExitTribeResult, error -> ToastUtils.showTip("退出部落失败，" + error.getMessage()));
    }

    void onExitTribeResult(BaseRsp baseRsp) {
        // Only a 200 code triggers cleanup and closes the screen.
        if (baseRsp.code == 200) {
            cleanupTribeSession();
            finish();
        } else {
            ToastUtils.showTip("成功退出部落");
        }
    }

    private void bindJoinListener() {
        joinBtn.setOnClickListener(this::onJoinClick);
    }

    void onJoinClick(View view) {
        // 点击后发送加入部落申请消息
        if (AccountManager.getInstance().isLoggedIn()) {
            UserSimple userSimple = AccountManager.getInstance().getUserSimple();
            TribeApi.applyJoin(groupId, userSimple.getNickName(), userSimple.getAvatarUrl())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onJoinRequestSent, error -> {
                        // Records the failure with the error text in the label, e.g. a message
                        // "timeout" gives "failed_timeout".
                        StatReporter.event("join_tribe").put("label", "failed_" + error.getMessage()).send();
                        String message = error.getMessage();
                        // Shows the server's message when there is one, else a generic failure
                        // text.
                        if (StringUtils.isNotEmpty(message)) {
                            ToastUtils.showToast(message);
                        } else {
                            ToastUtils.showToast("加入部落申请发送失败");
                        }
                    });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 6524 is the one onActivityResult checks.
            startActivityForResult(intent, 6524);
        }
    }

    void onJoinRequestSent(BaseRsp baseRsp) {
        ToastUtils.showToast("加入部落申请发送成功");
        com.c.a.d_2.b("====> [tribe] 加入部落申请发送成功");
        // Disables and greys the button so the same request cannot be sent twice.
        joinBtn.setEnabled(false);
        joinBtn.setBackgroundResource(R.drawable.gray_btn_select);
        joinBtn.setTextColor(0xffffffff);
        StatReporter.event("join_tribe").put("label", "success").send();
    }
    // 聊天功能 清空聊天记录
    private void bindClearRecordListener() {
        clearRecordLayout.setOnClickListener(this::onClearRecordClick);
    }

    void onClearRecordClick(View view) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setStyle(0);
        dialog.setTitle(getString(R.string.title_clear_message_record));
        dialog.setMessage(getString(R.string.tip_clear_message_record));
        // Clears the messages only after confirmation; unlike the other dialogs, no confirm text
        // is set.
        dialog.setOnConfirmListener(this::clearMessageRecord);
        dialog.show();
    }
    void clearMessageRecord() {
        // The callback reports success or failure and shows the matching tip.
        ImConversationHelper.clearMessages(String.valueOf(groupId), success -> {
            if (success) {
                ToastUtils.showTip("清除成功");
            } else {
                ToastUtils.showTip("清除失败");
            }
        });
    }

    private void bindBindHeaderListener() {
        // The server-bound header has its own back button, since the standard one is hidden in
        // category 2.
        bindBackBtn.setOnClickListener(this::onBackClick);
    }

    void onBackClick(View view) {
        finish();
    }

    private void cleanupTribeSession() {
        //清空聊天记录
        ImConversationHelper.clearConversation(String.valueOf(groupId));
        SubscriptionUtil.cancelSubscription(tribeSubscription);
        // Closes the member repository after its subscription is cancelled, so no update reaches a
        // closed source.
        tribeMemberManager.close();
        // Deletes the cached tribe, so the database path will not show it again.
        tribeManager.deleteTribe(groupId);
        // SINGLE_TOP reuses the main screen if it is already on top instead of stacking a new one.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

}
