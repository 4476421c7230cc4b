/*
 * Runs a mini-game lobby screen: it checks for and installs game updates, confirms the user is
 * logged in and invited, then matches or creates a room and launches the game activity with a
 * server-issued token. Every screen change goes through setState/applyState, which records
 * currentState and shows exactly one set of action widgets. Update progress arrives as event-bus
 * messages, room readiness arrives through a ServerEvents listener, and network calls return
 * RxJava observables that are observed on the main thread. A typical path is start button, update
 * check, user-stats query, notice dialog, quick or new game, matching with a periodic heartbeat
 * call, room delivered, token request, then launch.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.netcraft_launcher.NetcraftActivity;
import com.duowan.mcbox.mconline.ui.dialog.NoticeDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateAvailableDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateFailedDialog;
import com.duowan.mcbox.mconline.ui.dialog.UpdateReadyDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.wobupdate.WobNotifier;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;
import com.duowan.mcbox.mconline.wobupdate.tab.HeroTabFragment;
import com.duowan.mcbox.mconline.wobupdate.tab.HomeTabFragment;
import com.duowan.mcbox.mconline.wobupdate.tab.RankTabFragment;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi;
import com.duowan.mcbox.serverapi.ServerEvents;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.zaltalix.core.retrofit.INetcraftService;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as its own click and page-change listener, so onClick must compare the view against each
 * bound widget and onPageSelected keeps the three tab buttons in sync with swipes.
 */
public class NetcraftRoomActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Button backButton;
    private ImageButton playButton;
    private ProgressBar downloadProgressBar;
    private TextView progressText;
    private Button startGameButton;
    private Button joinGameButton;
    private Button getInviteButton;
    private Button cancelMatchingButton;
    private LinearLayout cancelMatchingLayout;
    private TextView cancelIconText;
    private TextView matchingTimeText;
    private TextView timeoutMsgText;

    private Button reconnectButton;
    private LinearLayout reconnectLayout;

    private LinearLayout gameStartingLayout;
    private LinearLayout matchTimeoutLayout;

    private ViewPager viewPager;
    private TextView versionText;
    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;

    /**
     * Set only when the user asks to start, update or retry; the download event handler ignores
     * every GameDownloadBus while this is false, so an update check begun automatically in
     * onCreate does not drive the progress UI.
     */
    private boolean updateRequested;

    /**
     * Last value passed to applyState, including codes that hit its default branch; onStart and
     * the invite button re-apply it to redraw the current screen.
     */
    private int currentState;
    /**
     * Tab title resources in page order; createFragments builds one fragment per entry, so page
     * index i, tabTitleIds[i] and fragments.get(i) always refer to the same tab.
     */
    private int tabTitleIds[] = new int[]{R.string.wob_tab_text1, R.string.wob_tab_text2, R.string.wob_tab_text3};
    private List<Fragment> fragments;
    /**
     * Set by onUserLeaveHint when the user leaves the screen and cleared in onStart; while true, a
     * room that becomes ready is offered through a notification rather than launched.
     */
    private boolean pendingGameLaunch;
    /**
     * True when the activity was opened from the ready-room notification; onStart then skips its
     * login and invite checks so it does not overwrite the token request already started in
     * onCreate.
     */
    private boolean launchedFromNotification;
    /**
     * Tag of the flow that started matching ("quick" or "newgame"), stored by enterRoom and reused
     * when the room arrives and when matching is cancelled.
     */
    private String launchSource = "";

    /**
     * Screen states handled by applyState; the value 2 is not defined, and STATE_IDLE only updates
     * tab selection without touching the action widgets.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_INITIALIZED = 3;
    private static final int STATE_GAME_START = 4;
    private static final int STATE_NOT_LOGIN = 5;
    private static final int STATE_CONNECT = 6;

    private static final int STATE_DOWNLOAD_APK_FAILED = 7;
    private static final int STATE_DOWNLOAD_STARTED = 8;
    private static final int STATE_DOWNLOADING = 9;
    private static final int STATE_INSTALL_STARTED = 10;
    private static final int STATE_INSTALL_APK_FAILED = 11;

    private static final int STATE_RECONNECT = 12;
    private static final int STATE_MATCHING = 13;
    private static final int STATE_QUICK_GAME_START = 14;
    private static final int STATE_MATE_NEW_GAME_START = 15;
    private static final int STATE_GENTOKEN_START = 16;
    private static final int STATE_RESET = 17;

    /**
     * Number of matching-timer emissions since startMatchingTimer last reset it;
     * showMatchingStatus compares it with the configured timeout.
     */
    private int tickCount = 0;
    /**
     * Wall-clock time recorded by enterRoom when a room first enters the waiting status;
     * reportGameStart turns it into the elapsed matching time.
     */
    private long startTimeMillis;
    private Subscription matchingTimerSubscription;
    private Subscription countdownSubscription;

    /**
     * Room delivered by the room-prepared event; it stays set while the user is away so onStart
     * can request a token for it, and launchGame clears it.
     */
    private NetcraftTinyGameApi.NetcraftRoomModel roomModel;
    /**
     * Room currently waiting for players; while it is non-null, leaveRoom tells the server to
     * leave and stops the timers, and queryRoomStatus reads its roomid.
     */
    private NetcraftTinyGameApi.NetcraftRoomModel matchingRoom;
    /**
     * Last user-stats body; the reconnect button passes its room to requestToken.
     */
    private NetcraftTinyGameApi.NetcraftRspBody userStatsBody;
    /**
     * Kept in a field so the identical listener instance registered in onCreate can be removed in
     * onDestroy.
     */
    private Action1<String> networkListener = this::showMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netcraft_room);
        // Views must be bound before initPager, setListeners and setState, which all dereference
        // them.
        bindViews();
        initPager();
        setListeners();
        setState(STATE_IDLE);
        ServerEvents.addRoomPreparedListener(networkListener);

        EventBusHelper.register(this);

        // This branch handles the intent built by onRoomModelReceived; port and room id fall back
        // to 0 when the extras are missing, and the source is reported as "notification" with
        // start time 0.
        if (getIntent().getBooleanExtra("start_game", false)) {
            launchedFromNotification = true;
            NetcraftTinyGameApi.NetcraftRoomModel lastRoomModel = new NetcraftTinyGameApi.NetcraftRoomModel();
            lastRoomModel.ip = getIntent().getStringExtra("model_ip");
            lastRoomModel.port = getIntent().getIntExtra("model_port", 0);
            lastRoomModel.roomid = getIntent().getIntExtra("model_roomid", 0);
            requestToken(lastRoomModel, "notification", 0);

        } else {
            // On a normal open any ready-room notification is dropped, and a background update
            // check starts only when none is running and Wi-Fi is connected.
            WobNotifier.cancel();
            if (!WobUpdateManager.getInstance().isUpdating()
                    && FriendUtil.isWifiConnected(AppContext.getApplication())) {
                WobUpdateManager.getInstance().checkUpdate();
            }
        }
    }

    private void bindViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        progressText = (TextView) findViewById(R.id.text_progress);

        startGameButton = (Button) findViewById(R.id.button_start_game);
        joinGameButton = (Button) findViewById(R.id.button_join_game);
        getInviteButton = (Button) findViewById(R.id.button_get_invite);

        cancelMatchingButton = (Button) findViewById(R.id.btn_cancel_matching);
        cancelMatchingLayout = (LinearLayout) findViewById(R.id.line_cancel_matching);
        cancelIconText = (TextView) findViewById(R.id.tv_cancel_icon);
        matchingTimeText = (TextView) findViewById(R.id.tv_matching_time);
        timeoutMsgText = (TextView) findViewById(R.id.tv_timeout_msg);

        reconnectLayout = (LinearLayout) findViewById(R.id.line_reconnect);
        gameStartingLayout = (LinearLayout) findViewById(R.id.line_game_starting);
        matchTimeoutLayout = (LinearLayout) findViewById(R.id.llt_match_timeout);

        reconnectButton = (Button) findViewById(R.id.button_reconnect);
        versionText = (TextView) findViewById(R.id.tv_version_name);
        tabButton1 = (Button) findViewById(R.id.tab_btn1);
        tabButton2 = (Button) findViewById(R.id.tab_btn2);
        tabButton3 = (Button) findViewById(R.id.tab_btn3);
        downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download_bar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Shows the installed game version name followed by the account uid; a finished install
        // later replaces this with the version name alone.
        versionText.setText(WobUpdateManager.getInstance().getVersionName() + "  UID:" + AccountManager.getInstance().getUid());
    }

    private void initPager() {
        fragments = createFragments(tabTitleIds);
        // The adapter reads the shared fragments list, so that list must be created first.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        tabButton3.setOnClickListener(this);
        getInviteButton.setOnClickListener(this);
        startGameButton.setOnClickListener(this);
        joinGameButton.setOnClickListener(this);
        cancelMatchingButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the account details each time the screen resumes; the result is discarded and
        // errors are only printed.
        AccountManager.getInstance().refreshUserDetail().subscribe(rsp -> { }, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(tabButton1)) {
            viewPager.setCurrentItem(0);
        } else if (v.equals(tabButton2)) {
            viewPager.setCurrentItem(1);
            // Tabs two and three report a statistics event with the user id; tab one does not.
            StatReporter.track("wob_tab_hero", "user_id", String.valueOf(AccountManager.getInstance().getUid()));
        } else if (v.equals(tabButton3)) {
            viewPager.setCurrentItem(2);
            StatReporter.track("wob_tab_rank", "user_id", String.valueOf(AccountManager.getInstance().getUid()));
        } else if (v.equals(getInviteButton)) {
            // A logged-out user is sent to the login screen; a logged-in user already marked as
            // invited for the current key goes straight to the start screen, otherwise the server
            // is asked.
            if (AccountManager.getInstance().isLoggedIn()) {
                if (WobUpdateManager.getInstance().isInvited(AppContext.getApplication(), McboxKeyProvider.getMcboxKey())) {
                    setState(STATE_CONNECT);
                } else {
                    // The query answers asynchronously in onInviteStatusResult; re-applying the
                    // current state keeps the screen unchanged while it runs.
                    queryInviteStatus();
                    setState(currentState);
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else if (v.equals(startGameButton)) {
            // Marks the download events as wanted before the check, so any download it triggers is
            // reflected on screen; the loading dialog is hidden by either bus handler, and
            // cancelling it closes the activity.
            updateRequested = true;
            WobUpdateManager.getInstance().checkUpdate();
            getLoadingDialog().show(getString(R.string.loading), "", this::onDialogCancel);

        } else if (v.equals(joinGameButton)) {
            // Disabled until STATE_INITIALIZED re-enables it, so repeated taps cannot open several
            // notice dialogs.
            joinGameButton.setEnabled(false);
            showResultDialog(4, null);

        } else if (v.equals(cancelMatchingButton)) {
            // Leave the room first because leaveRoom stops the timers only while matchingRoom is
            // still set; the report uses the source with a "_cancel" suffix and the matching start
            // time.
            leaveRoom();
            setState(STATE_INITIALIZED);
            reportGameStart(launchSource + "_cancel", startTimeMillis);

        } else if (v.equals(reconnectButton)) {
            // Uses the room from the last user-stats reply, which set STATE_RECONNECT and made
            // this button visible.
            requestToken(userStatsBody.room, "Reconnect", 0);

        } else if(v.equals(playButton)) {
            startActivity(new Intent(this, VideoViewActivity.class));
            StatReporter.track("wob_video_click", "user_id", String.valueOf(AccountManager.getInstance().getUid()));
        }
    }

    /**
     * Cancelling the loading dialog shown after the start button closes the whole screen.
     */
    void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    private List<Fragment> createFragments(int[] titles) {
        List<Fragment> result = new ArrayList<Fragment>();
        for (int title : titles) {
            Fragment fragment = createTabFragment(title);
            result.add(fragment);
        }
        return result;
    }

    /**
     * Maps each known title resource to its tab fragment; the title ids must match those in
     * tabTitleIds for the pages to be created.
     */
    private Fragment createTabFragment(int title) {
        TabFragment fragment = null;
        if (title == R.string.wob_tab_text1) {
            fragment = new HomeTabFragment();
        } else if (title == R.string.wob_tab_text2) {
            fragment = new HeroTabFragment();
        } else if (title == R.string.wob_tab_text3) {
            fragment = new RankTabFragment();
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        // Tears down in a fixed order: cancel the heartbeat subscription and the elapsed-time
        // timer, tell the server to leave any waiting room, then unregister the room listener so
        // no late room event reaches this instance.
        super.onDestroy();
        updateRequested = false;
        cancelCountdown();
        stopMatchingTimer();
        leaveRoom();
        ServerEvents.removeRoomPreparedListener(networkListener);
    }

    /**
     * Asks the server for the user's game status; the reply decides between reconnecting and the
     * notice dialog, and a failure falls back to the start screen.
     */
    private void queryUserStatus() {

        NetcraftTinyGameApi.getUserStats()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserStatsResult, this::onUserStatsError);
    }

    /**
     * Pages come from the prebuilt fragments list; instead of letting fragments be torn down,
     * pages leaving the pager are hidden and pages returning are shown through separate
     * transactions.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(tabTitleIds[position]);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            // Only hides the fragment and does not call the superclass, so the fragment and its
            // state stay attached to the fragment manager.
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position when it is already
            // added, so the show transaction makes a previously hidden page visible again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            getSupportFragmentManager().beginTransaction().show(fragment).commit();

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    void onUserStatsResult(NetcraftTinyGameApi.UserStats userStats) {
        com.c.a.d_2.c("query user state result: "
                + "\n userStats.hbInterval:" + userStats.hbInterval
                + "\n userStats.desc:" + userStats.desc
                + "\n userStats.data.ret:" + userStats.data.ret
                + "\n userStats.data.msg:" + userStats.data.msg
                + "\n userStats.data.room:" + userStats.data.room.toString());

        userStatsBody = userStats.data;
        // A ret of 1 means the user can return to an existing room, so the reconnect layout is
        // shown; any other value opens the notice dialog and 25 ms later switches to the matching
        // layout.
        if (userStats.data.ret == 1) {
            setState(STATE_RECONNECT);
        } else {
            showResultDialog(4, null);
            Observable.timer(25, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onStatusDelayElapsed, NetcraftRoomActivity::onStatusDelayError);
        }

    }

    static void onStatusDelayError(Throwable throwable) {
    }

    void onUserStatsError(Throwable throwable) {
        ToastUtils.showToast(R.string.wob_network_connect_failed);
        // A failed status query returns to the start button so the user can retry.
        setState(STATE_CONNECT);
        throwable.printStackTrace();
    }

    void onStatusDelayElapsed(Long status) {
        setState(STATE_MATCHING);
    }

    private void queryInviteStatus() {
        // Invite status comes from the invite service on an IO thread and is handled on the main
        // thread; the reply sets the screen state or opens the invite page.
        createInviteApi("http://game.example")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInviteStatusResult, this::onInviteStatusError);
    }

    void onInviteStatusResult(INetcraftService.StatusRsp statusRsp) {
        com.c.a.d_2.c("query invite status result:" + statusRsp.toString());
        // A positive answer is cached per key through WobUpdateManager, so later visits and
        // onStart skip the query.
        if (statusRsp.isInvited()) {
            WobUpdateManager.getInstance().setInvited(AppContext.getApplication(), McboxKeyProvider.getMcboxKey(), true);
            setState(STATE_CONNECT);

        } else if (statusRsp.isGoToGetInvitePage()) {
            // When the server says the user must fetch an invite, the invite web page opens and
            // the state is left as it was.
            openInvitePage();
        } else if (statusRsp.isNotLogin()) {
            setState(STATE_NOT_LOGIN);
            com.c.a.d_2.e("error; no login");
        } else {
            setState(STATE_NOT_LOGIN);
            com.c.a.d_2.e("error; statusRsp.code:" + statusRsp.code);
        }
    }

    void onInviteStatusError(Throwable throwable) {
        setState(STATE_NOT_LOGIN);
        ToastUtils.showToast(R.string.wob_network_connect_failed);
        throwable.printStackTrace();
    }

    /**
     * Builds a fresh Retrofit client on each call; the system property "netcraft.api.url", when
     * set, replaces the base URL passed in.
     */
    private Observable<INetcraftService.StatusRsp> createInviteApi(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("netcraft.api.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        INetcraftService netcraftService = retrofit.create(INetcraftService.class);
        return netcraftService.getInviteStatus(McboxKeyProvider.getMcboxKey());
    }

    private void openInvitePage() {
        // Nothing opens when the key is empty; the page URL uses the same property override and
        // passes the key as a query parameter.
        if (!TextUtils.isEmpty(McboxKeyProvider.getMcboxKey())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.wob_invite_page_title));
            intent.putExtra("rawUrl", System.getProperty("netcraft.api.url", "http://game.example") + "/minigame-invite.html?mcboxKey=" + McboxKeyProvider.getMcboxKey());
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen clears the away flag, so rooms delivered from now on are
        // launched directly.
        pendingGameLaunch = false;
        if (launchedFromNotification) {
            return;
        }
        // A missing key or an uninvited key shows the invite button; otherwise a room stored while
        // the user was away is launched, an active matching screen is redrawn, and anything else
        // shows the start button.
        if (TextUtils.isEmpty(McboxKeyProvider.getMcboxKey())) {
            setState(STATE_NOT_LOGIN);

        } else if (!WobUpdateManager.getInstance().isInvited(AppContext.getApplication(), McboxKeyProvider.getMcboxKey())) {
            setState(STATE_NOT_LOGIN);
        } else {
            if (roomModel == null) {
                if (currentState == STATE_MATCHING) {
                    setState(currentState);
                } else {
                    setState(STATE_CONNECT);
                }
            } else {
                requestToken(roomModel, "matching_launcher", 0);
            }
        }
    }

    void onRoomModelReceived(String model) {
        // The payload is JSON for a room model; the heartbeat subscription and elapsed-time timer
        // stop as soon as the room is ready.
        roomModel = new Gson().fromJson(model, NetcraftTinyGameApi.NetcraftRoomModel.class);
        com.c.a.d_2.c("onPrepared: " + roomModel.toString());
        cancelCountdown();
        stopMatchingTimer();
        // Despite the method name, this sends cancelHeartbeat and clears matchingRoom when the
        // server replies.
        startHeartbeat();

        // The user left the screen: offer the game through a notification instead of launching it.
        if (pendingGameLaunch) {
            pendingGameLaunch = false;

            // The notification's intent reopens this activity with the extras onCreate reads to
            // rebuild the room and request a token.
            Intent infoIntent = new Intent(AppContext.getApplication(), getClass());
            infoIntent.putExtra("start_game", true);
            infoIntent.putExtra("model_ip", roomModel.ip);
            infoIntent.putExtra("model_port", roomModel.port);
            infoIntent.putExtra("model_roomid", roomModel.roomid);
            WobNotifier.show(R.drawable.ic_launcher,
                    getResources().getString(R.string.wob_notification_title),
                    getResources().getString(R.string.wob_notification_context), infoIntent);
        } else {
            // The room arrived while the screen is visible, so the token is requested at once
            // using the source and start time stored by enterRoom.
            requestToken(roomModel, launchSource, startTimeMillis);
        }
    }

    private void startQuickGame() {
        // The matching layout is shown first; leaveRoom runs before startMatchingTimer because
        // leaving stops the timer, which would otherwise cancel the new one.
        setState(STATE_QUICK_GAME_START);

        leaveRoom();
        startMatchingTimer();

        NetcraftTinyGameApi.quickStart(1, WobUpdateManager.getInstance().getVersionName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuickStartResult, this::onQuickStartError);
    }

    void onQuickStartResult(NetcraftTinyGameApi.NetcraftQuickStartRsp quickStartRsp) {
        com.c.a.d_2.c(quickStartRsp);
        // The response's own interval value is passed on to the periodic heartbeat call, and the
        // current time marks the start of matching.
        enterRoom(quickStartRsp.data.room, quickStartRsp.hbInterval, "quick", System.currentTimeMillis());
    }

    void onQuickStartError(Throwable throwable) {
        stopMatchingTimer();
        // On failure the timer stops and the notice dialog reopens so the user can choose again;
        // the error text is shown as a toast.
        showResultDialog(4, null);
        ToastUtils.showToast(throwable.getLocalizedMessage());
    }

    private void startCreateGame() {
        // Mirrors startQuickGame but asks the server for a new room, with the same order of
        // leaving the old room before restarting the timer.
        setState(STATE_MATE_NEW_GAME_START);

        leaveRoom();
        startMatchingTimer();

        NetcraftTinyGameApi.createRoom(1, WobUpdateManager.getInstance().getVersionName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCreateRoomResult, this::onCreateRoomError);
    }

    void onCreateRoomResult(NetcraftTinyGameApi.NetcraftCreateRoomRsp createRoomRsp) {
        com.c.a.d_2.c(createRoomRsp);
        enterRoom(createRoomRsp.data.room, createRoomRsp.hbInterval, "newgame", System.currentTimeMillis());
    }

    void onCreateRoomError(Throwable throwable) {
        stopMatchingTimer();
        showResultDialog(4, null);
        ToastUtils.showToast(throwable.getLocalizedMessage());
    }

    /**
     * Room status 3 or 4 goes straight to the token request; status 1 stores the matching context,
     * starts a heartbeat call every hbInterval seconds and shows the matching layout; any other
     * status returns to the join button with a toast.
     */
    private void enterRoom(NetcraftTinyGameApi.NetcraftRoomModel room, int hbInterval, String source, long startTime) {
        if (room.status == 4 || room.status == 3) {
            requestToken(room, source, startTime);
        } else if (room.status == 1) {
            // These three fields are read later by onRoomModelReceived and the cancel button, so
            // they are only set for a room that is still waiting.
            startTimeMillis = startTime;
            launchSource = source;
            matchingRoom = room;
            startCountdown(hbInterval);
            setState(STATE_MATCHING);

        } else {
            setState(STATE_INITIALIZED);
            ToastUtils.showToast(R.string.wob_not_room_use);
        }
    }

    private void leaveRoom() {
        // The timeout message is hidden even when there is no room to leave.
        matchTimeoutLayout.setVisibility(View.GONE);
        if (matchingRoom != null) {
            cancelCountdown();
            stopMatchingTimer();
            // The leave request runs fire-and-forget; its reply is only logged, and matchingRoom
            // is cleared at once so a second call does nothing.
            NetcraftTinyGameApi.leaveRoom()
                    .subscribe(NetcraftRoomActivity::onLeaveRoomResult, Throwable::printStackTrace);
            matchingRoom = null;

        }
    }

    static void onLeaveRoomResult(BaseRsp baseRsp) {
        com.c.a.d_2.c("leaveRoom: " + baseRsp.code);
    }

    private void startCountdown(int hbInterval) {
        // The first tick comes after hbInterval seconds, then one every hbInterval seconds; each
        // tick is swapped for a heartbeat request for matchingRoom, and replies are ignored.
        countdownSubscription = Observable.interval(hbInterval, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::queryRoomStatus)
                .subscribe(baseRsp -> onCountdownNext((BaseRsp) baseRsp), Throwable::printStackTrace);
    }

    Observable<BaseRsp> queryRoomStatus(Long tick) {
        com.c.a.d_2.c(matchingRoom);
        // Reads matchingRoom at each tick, so this depends on cancelCountdown running before
        // matchingRoom is cleared.
        return NetcraftTinyGameApi.heartbeat(matchingRoom.roomid);
    }

    static void onCountdownNext(BaseRsp baseRsp) {
    }

    private void cancelCountdown() {
        // Safe to call repeatedly or before any countdown was started.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
    }

    private void startHeartbeat() {
        NetcraftTinyGameApi.cancelHeartbeat()
                .subscribe(this::onHeartbeatCancelled, Throwable::printStackTrace);
    }

    void onHeartbeatCancelled(BaseRsp baseRsp) {
        matchingRoom = null;
    }

    private void requestToken(NetcraftTinyGameApi.NetcraftRoomModel model, String source, long startTimeMills) {
        // The elapsed-time timer stops and the game-starting layout is shown while the token is
        // fetched.
        stopMatchingTimer();

        setState(STATE_GENTOKEN_START);
        // Three token sources are tried in turn, each used only if the previous one errors; when
        // the "netcraft.api.url" property is set, all three resolve to that same URL.
        Observable<INetcraftService.TokenRsp> aPI = createTokenApi("http://game.example");
        aPI = aPI.onErrorResumeNext(createTokenApi("http://203.0.113.1:8000/"));
        aPI = aPI.onErrorResumeNext(createTokenApi("http://203.0.113.2:8000/"));

        // The request runs on an IO thread, and a successful reply is delivered on the main thread
        // 800 ms later; an error from all three sources ends in onTokenError.
        aPI.subscribeOn(Schedulers.io())
                .delay(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenRsp -> onTokenReceived(model, tokenRsp), this::onTokenError);

        // The start is reported when the request is sent, not when the token arrives, so a failed
        // token request is still counted.
        reportGameStart(source, startTimeMills);
    }

    private Observable<INetcraftService.TokenRsp> createTokenApi(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("netcraft.api.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        INetcraftService netcraftService = retrofit.create(INetcraftService.class);
        // The token request sends the current key and the fixed scope "minigame".
        return netcraftService.generateToken(McboxKeyProvider.getMcboxKey(), "minigame");
    }

    void onTokenReceived(NetcraftTinyGameApi.NetcraftRoomModel model, INetcraftService.TokenRsp tokenRsp) {
        com.c.a.d_2.c("genToken" + "\n" + "model：" + model.toString());
        launchGame(model, tokenRsp.data);
    }

    void onTokenError(Throwable throwable) {
        com.c.a.d_2.e(throwable);
        // A token failure returns to the join button and shows the error message as a toast.
        setState(STATE_INITIALIZED);
        throwable.printStackTrace();
        ToastUtils.showToast("genToken failed: " + throwable.getMessage());
    }

    private void launchGame(NetcraftTinyGameApi.NetcraftRoomModel model, String token) {
        // The game activity receives every value as a string: a fixed hero id "1", the account uid
        // and nickname, the room's host, port and room id when a model is given, and the token.
        Intent intent = new Intent(this, NetcraftActivity.class);
        intent.putExtra("heroid", "1");
        intent.putExtra("uid", String.valueOf(AccountManager.getInstance().getUid()));
        intent.putExtra("nickname", AccountManager.getInstance().getNickname());
        if (model != null) {
            intent.putExtra("host", model.ip);
            intent.putExtra("port", String.valueOf(model.port));
            intent.putExtra("worldid", String.valueOf(model.roomid));

        }
        intent.putExtra("token", token);
        com.c.a.d_2.c(intent);
        startActivity(intent);
        // After launching, the stored room, both flags and any notification are cleared so
        // returning to this screen does not launch again; 250 ms later the screen resets to the
        // start button.
        roomModel = null;
        launchedFromNotification = false;
        pendingGameLaunch = false;
        WobNotifier.cancel();
        Observable.timer(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResetDelayElapsed, NetcraftRoomActivity::onResetDelayError);
    }

    static void onResetDelayError(Throwable throwable) {
    }

    void onResetDelayElapsed(Long signal) {
        setState(STATE_RESET);
    }

    private void setState(int state) {
        // Most transitions carry no progress; only the downloading state passes a percentage
        // through applyState.
        applyState(state, 0);
    }

    private void applyState(int state, int progress) {
        // Each case below sets the visibility of every action widget, so a state fully replaces
        // the previous screen; the matching states leave matchTimeoutLayout as it is so a shown
        // timeout notice stays up.
        currentState = state;
        switch (state) {
            case STATE_IDLE:
                tabButton1.setSelected(true);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                break;

            case STATE_DOWNLOAD_APK_FAILED:
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                // The start button is reused to show the download-failure text, and a toast
                // repeats it.
                startGameButton.setText(R.string.toast_downloading_mc_nopath);
                startGameButton.setVisibility(View.VISIBLE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.toast_downloading_mc_nopath);
                break;

            case STATE_DOWNLOAD_STARTED:
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(R.string.wob_btn_text_download_start);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_DOWNLOADING:
                downloadProgressBar.setProgress(progress);
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                // The progress value fills the downloading format string, for example 40 gives the
                // text with 40 inserted and the bar at 40.
                progressText.setText(
                        String.format(AppContext.getApplication().getString(R.string.wob_btn_text_downloading), progress));
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_INSTALL_STARTED:
                downloadProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(R.string.wob_btn_text_installing);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            // After a failed install the start button comes back with its normal label so the user
            // can try again.
            case STATE_INSTALL_APK_FAILED:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressText.setText("");
                startGameButton.setText(R.string.start_zaltalix_game);
                startGameButton.setVisibility(View.VISIBLE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.wob_install_apk_failed);
                break;

            case STATE_RECONNECT:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.VISIBLE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.VISIBLE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_MATCHING:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.VISIBLE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                break;

            case STATE_QUICK_GAME_START: {
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.VISIBLE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                // The icon bounds are set to its minimum size because setCompoundDrawables, unlike
                // the intrinsic-bounds variant, draws nothing without bounds.
                Drawable spinnerDrawable = getResources().getDrawable(R.drawable.quick_game_ing_icon);
                spinnerDrawable.setBounds(0, 0, spinnerDrawable.getMinimumWidth(), spinnerDrawable.getMinimumHeight());
                cancelIconText.setCompoundDrawables(spinnerDrawable, null, null, null);
                cancelIconText.setText(R.string.wob_btn_quick_game_text);

            }
            break;

            case STATE_MATE_NEW_GAME_START: {
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.VISIBLE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                Drawable spinnerDrawable = getResources().getDrawable(R.drawable.mate_new_game_ing_icon);
                spinnerDrawable.setBounds(0, 0, spinnerDrawable.getMinimumWidth(), spinnerDrawable.getMinimumHeight());
                cancelIconText.setCompoundDrawables(spinnerDrawable, null, null, null);
                cancelIconText.setText(R.string.wob_btn_mate_new_game_text);
            }
            break;

            case STATE_GENTOKEN_START:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.VISIBLE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            // Reached 250 ms after a launch, so the screen behind the game shows the start button
            // again.
            case STATE_RESET:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setText(R.string.start_zaltalix_game);
                startGameButton.setVisibility(View.VISIBLE);
                joinGameButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_INITIALIZED:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.VISIBLE);
                // Re-enables the join button that onClick disabled before opening the notice
                // dialog.
                joinGameButton.setEnabled(true);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            // Hides every action widget while an update dialog is shown.
            case STATE_GAME_START:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_CONNECT:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                startGameButton.setText(R.string.start_zaltalix_game);
                startGameButton.setVisibility(View.VISIBLE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_NOT_LOGIN:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                startGameButton.setVisibility(View.GONE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.VISIBLE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                break;

            case STATE_ERROR:
                downloadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                startGameButton.setText(R.string.start_zaltalix_game);
                startGameButton.setVisibility(View.VISIBLE);
                joinGameButton.setVisibility(View.GONE);
                getInviteButton.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                cancelMatchingLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                gameStartingLayout.setVisibility(View.GONE);
                matchTimeoutLayout.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.wob_network_connect_failed);
                break;

            default:
                break;
        }
    }

    /**
     * The ret value picks the dialog: 1 offers an update, 2 says an update is ready, 3 reports a
     * failed or non-Wi-Fi update, and 4 is the notice dialog offering quick start, new game or a
     * return to the join button.
     */
    private void showResultDialog(int ret, WobUpdateManager.GameUpdateBus bus) {
        switch (ret) {
            case 1:
                new UpdateAvailableDialog(this, bus)
                        .setPositiveListener(this::onUpdateStart)
                        .setNegativeListener(this::onRetryStatusQuery)
                        .show();
                break;

            case 2:
                new UpdateReadyDialog(this, bus)
                        .setPositiveListener(this::onExitRequest)
                        .setNegativeListener(this::onUpdateRestart)
                        .show();
                break;

            case 3:
                UpdateFailedDialog dialog = new UpdateFailedDialog(this, bus);
                dialog.setPositiveListener(this::onUpdateConfirm).show();
                break;

            case 4:
                NoticeDialog noticeDialog = new NoticeDialog(this, R.style.BaseDialog);
                noticeDialog.setPositiveListener(this::onQuickStartRequest)
                        .setNegativeListener(this::onCreateGameRequest)
                        .setNeutralListener(this::onIdleStateClick)
                        .setCancelListener(this::onWaitingStateClick)
                        .show();
                break;

            default:
                break;
        }
    }

    void showMessage(String text) {
        // Room events are handed to onRoomModelReceived through SubscriptionUtil.runOnMain, since
        // that method changes views.
        SubscriptionUtil.runOnMain(() -> onRoomModelReceived(text));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WobUpdateManager.GameUpdateBus bus) {
        // Any update result closes the loading dialog opened by the start button.
        getLoadingDialog().hide();

        // Type 0 goes on to the user-stats query, 1 downloads at once on Wi-Fi or shows dialog 3
        // otherwise, 2 and 3 hide the buttons and show dialogs 1 and 2, and -1 shows the error
        // state; the position of default before case -1 does not change which case runs.
        switch (bus.updateType) {
            case 0:
                queryUserStatus();
                break;

            case 1:
                if (FriendUtil.isWifiConnected(AppContext.getApplication())) {
                    WobUpdateManager.getInstance().startDownload();
                } else {
                    showResultDialog(3, bus);
                }
                break;

            case 2:
                setState(STATE_GAME_START);
                showResultDialog(1, bus);
                break;

            case 3:
                setState(STATE_GAME_START);
                showResultDialog(2, bus);
                break;

            default:
                break;

            case -1:
                setState(STATE_ERROR);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WobUpdateManager.GameDownloadBus bus) {
        getLoadingDialog().hide();

        // Download progress is drawn only after the user has asked for the update in this
        // activity.
        if (updateRequested) {
            switch (bus.downloadType) {

                case -2:
                    ToastUtils.showToast(R.string.wob_sdcard_notfound);
                    break;

                case -1:
                    setState(STATE_DOWNLOAD_APK_FAILED);
                    break;

                case 1:
                    setState(STATE_DOWNLOAD_STARTED);
                    break;

                case 2:
                    // The only path that passes a progress value, so the bar and text show
                    // bus.progress.
                    applyState(STATE_DOWNLOADING, bus.progress);
                    break;

                case 3:
                    setState(STATE_INSTALL_STARTED);
                    break;

                case 4:
                    setState(STATE_INITIALIZED);
                    // After a successful install the version label shows the new version name,
                    // without the uid.
                    versionText.setText(WobUpdateManager.getInstance().getVersionName());
                    break;

                case 5:
                    setState(STATE_INSTALL_APK_FAILED);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Handlers below are wired to dialog buttons by showResultDialog; each takes the clicked view
     * and ignores it.
     */
    void onCreateGameRequest(View view) {
        startCreateGame();
    }

    void onQuickStartRequest(View view) {
        startQuickGame();
    }

    /**
     * Each download path sets updateRequested first so the following download events are shown.
     */
    void onUpdateRestart(View view) {
        updateRequested = true;
        WobUpdateManager.getInstance().startDownload();
    }

    void onUpdateStart(View view) {
        updateRequested = true;
        WobUpdateManager.getInstance().startDownload();
    }

    void onUpdateConfirm(View view) {
        updateRequested = true;
        WobUpdateManager.getInstance().startDownload();
        updateRequested = true;
    }

    void onExitRequest(View view) {
        finish();
    }

    /**
     * Re-runs the user-stats query, which leads back to the reconnect layout or the notice dialog.
     */
    void onRetryStatusQuery(View view) {
        queryUserStatus();
    }

    void onIdleStateClick(View view) {
        setState(STATE_INITIALIZED);
    }

    void onWaitingStateClick(View view) {
        setState(STATE_INITIALIZED);
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Runs for both swipes and tab clicks, since onClick changes the pager's current item;
     * positions outside 0 to 2 change nothing.
     */
    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            tabButton1.setSelected(true);
            tabButton2.setSelected(false);
            tabButton3.setSelected(false);
        } else if (i == 1) {
            tabButton1.setSelected(false);
            tabButton2.setSelected(true);
            tabButton3.setSelected(false);
        } else if (i == 2) {
            tabButton1.setSelected(false);
            tabButton2.setSelected(false);
            tabButton3.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user leaves the screen on purpose; a room arriving while this is set
        // becomes a notification, and onStart clears it.
        pendingGameLaunch = true;
        super.onUserLeaveHint();
    }

    private void reportGameStart(String source, long startTime) {
        // Converts the start time to whole seconds elapsed, rounded up: a start 30.5 s ago gives
        // 31; a start time of 0 stays 0 and is reported as "0s".
        if (startTime > 0) {
            startTime = (long) Math.ceil((System.currentTimeMillis() - startTime) / 1000f);
        }
        // Durations above 600 seconds are reported in whole minutes, for example 700 gives
        // "11min", while 600 gives "600s".
        String time = startTime > 600 ? (int) startTime / 60 + "min" : startTime + "s";

        com.c.a.d_2.e("type:" + source + "  time:" + time);
        // The source is sent both as the value of "type" and as a key of its own whose value is
        // the formatted duration.
        StatReporter.track("wob_start_game", "user_id", String.valueOf(AccountManager.getInstance().getUid()), "type", source, source, time);
    }

    private void startMatchingTimer() {
        // Resets the tick count so the timeout check counts from this matching attempt; ticks
        // start one second after subscription and are formatted before being shown on the main
        // thread.
        tickCount = 0;
        matchingTimerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .map(this::formatElapsed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateMatchingText, NetcraftRoomActivity::updateMatchingTextError);
    }

    static void updateMatchingTextError(Throwable throwable) {
        com.c.a.d_2.e(throwable);
        throwable.printStackTrace();
    }

    /**
     * Formats elapsed seconds as mm:ss, for example 9 gives "00:09", 42 gives "00:42" and 75 gives
     * minute 1, second 15, "01:15"; minutes beyond 99 print all their digits.
     */
    String formatElapsed(Long elapsed) {
        // Counted here, once per timer emission, rather than read from the elapsed value.
        tickCount++;
        String result;
        if (elapsed < 10) {
            result = "00:0" + elapsed;
        } else if (elapsed < 60) {
            result = "00:" + elapsed;
        } else {
            int second = (int) (elapsed % 60);
            int minute = (int) (elapsed / 60);
            String head = minute < 10 ? "0" + minute : String.valueOf(minute);
            String tail = second < 10 ? ":0" + second : ":" + second;
            result = head + tail;
        }
        com.c.a.d_2.e(result);
        return result;
    }

    void updateMatchingText(String timeText) {
        showMatchingStatus(timeText);
    }

    private void showMatchingStatus(String timeText) {
        matchingTimeText.setText(String.format(AppContext.getApplication().getString(R.string.wob_text_matching), timeText));

        // The timeout notice appears once the tick count passes the configured limit, for example
        // a limit of 60 shows it on the 61st second, and stays until a state or leaveRoom hides
        // it.
        if (OnlineConfig.getInstance().getMatchTimeoutTicks() < tickCount) {
            timeoutMsgText.setText(OnlineConfig.getInstance().getTimeoutMessage());
            matchTimeoutLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopMatchingTimer() {
        if (matchingTimerSubscription != null && !matchingTimerSubscription.isUnsubscribed()) {
            matchingTimerSubscription.unsubscribe();
        }
        // The matching text is always reset to "00:00", even when no timer was running.
        matchingTimeText.setText(String.format(AppContext.getApplication().getString(R.string.wob_text_matching), "00:00"));
    }
}
