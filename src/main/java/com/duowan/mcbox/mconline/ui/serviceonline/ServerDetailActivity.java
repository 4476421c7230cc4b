/*
 * Shows one server's details, loaded by the id in the intent extras, and lets the user collect,
 * rate, share and join that server. onCreate reads the extras, binds views, wires listeners and
 * calls loadDetail; onDetailLoaded then stores the response in detailRsp, which joining, sharing,
 * caching, saving prefs, polling and the netcraft check all read, so those actions need a
 * successful load first. While the activity is resumed and the user is logged in, a timer fetches
 * the player count every eight seconds and updates the join button. For "netcraft" servers,
 * joining launches a separate app, or fetches a download link, downloads the APK, checks its MD5
 * and hands it to the system installer.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.d_2;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mcbox.mconline.ui.dialog.CommonDialog;
import com.duowan.mcbox.mconline.ui.dialog.EvaluateDialog;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;
import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerPlayerNumRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.JoinServerRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.ServerConnector;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.GameState;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.ServerCache;
import com.duowan.mconline.core.pref.ServerPrefs;
import com.duowan.mconline.core.retrofit.NetcraftApi;
import com.duowan.zaltalix.core.retrofit.model.NetcraftUrlModel;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务器详情
 *
 * @class: ServerDetailActivity
 * @package com.duowan.mcbox.mconline.ui.serviceonline
 */

public class ServerDetailActivity extends BaseActivity {

    private Button backButton, joinButton;
    private ImageButton shareButton;
    private TextView evaluateText, collectText, downloadProgressText;
    /**
     * Id from the "current_server_id" extra; it stays 0 when the extra is missing, and every
     * server API call sends it as is.
     */
    private int serverId = 0;
    /**
     * isManagerEntry hides the player action area in showContent; collected is the local collect
     * state, taken from each detail response and flipped after every successful collect call.
     */
    private boolean isManagerEntry = false, collected = false;
    /**
     * Last successful detail response; null until the first load finishes, and isNetcraftServer
     * and exitPage treat null as "not loaded".
     */
    private GetServerDetailRsp detailRsp = null;
    private ServerDetailFragment detailFragment = null;
    private View playerOperatorRect, contentRect, refreshButton, failureRect;
    /**
     * playerNumSubscription is the polling timer, and startPolling checks it so only one timer
     * runs; detailSubscription holds the download-link request, which is cancelled before a new
     * one starts and in onDestroy.
     */
    private rx.Subscription playerNumSubscription = null, detailSubscription;
    private ProgressBar progressBar = null;
    /**
     * Makes the netcraft banner event fire once per activity, even though a refresh or a login
     * reloads the details.
     */
    private boolean hasLoggedBannerClick = false;
    /**
     * Current APK download; it is paused before another download replaces it and again in
     * onDestroy.
     */
    private BaseDownloadTask downloadTask;

    /**
     * Request code that lets onActivityResult match the result of the login screen started by
     * redirectToLoginIfNeeded.
     */
    private static final int LOGIN_REQ_CODE = 10;

    private static final String MCBOX_NETCRAFT_PKG = "com.mcboxol.netcraft";
    private static final String DOWNLOAD_DIR = "download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before setListeners and loadDetail, because both use the view fields
        // it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_detail);

        readIntentExtras();
        bindViews();
        setListeners();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download-link request that is still pending and pauses any running download
        // when the screen goes away.
        if (detailSubscription != null && !detailSubscription.isUnsubscribed()) {
            detailSubscription.unsubscribe();
        }
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login reloads the details so login-dependent data such as the collected
        // flag matches the account; the reload also reaches startPolling, which only runs when
        // logged in. Netcraft servers skip the reload.
        if (requestCode == LOGIN_REQ_CODE && resultCode == RESULT_OK) {
            d_2.b("======> server detail login");
            if (!isNetcraftServer()) {
                loadDetail();
            }

        }
    }

    private void readIntentExtras() {
        isManagerEntry = getIntent().getBooleanExtra("server_manager_entry", false);
        serverId = getIntent().getIntExtra("current_server_id", 0);
        d_2.b("====> server_id: %d", serverId);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backButton = (Button) findViewById(R.id.back_btn);
        shareButton = (ImageButton) findViewById(R.id.share_btn);
        evaluateText = (TextView) findViewById(R.id.server_evaluate_tv);
        collectText = (TextView) findViewById(R.id.server_collect_tv);
        joinButton = (Button) findViewById(R.id.server_join_btn);
        downloadProgressText = (Button) findViewById(R.id.download_progress);
        playerOperatorRect = findViewById(R.id.player_operator_server_rect);
        contentRect = findViewById(R.id.server_detail_content_rect);
        refreshButton = findViewById(R.id.refresh_server_info_btn);
        failureRect = findViewById(R.id.request_failure_rect);
    }

    /**
     * One listener type dispatches on the clicked view's id; it holds no state, so the separate
     * instances made in setListeners all behave the same.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_btn:
                    showShareDialog();
                    break;
                case R.id.server_evaluate_tv:
                    if (!redirectToLoginIfNeeded()) {
                        showEvaluateDialog();
                    }
                    break;
                case R.id.server_collect_tv:
                    if (!redirectToLoginIfNeeded()) {
                        collectServer();
                    }
                    break;
                case R.id.server_join_btn:
                    // 如果是奶块服务器需要检测是否已安装，没有安装提供下载
                    if (isNetcraftServer() && !isNetcraftInstalled()) {
                        requestDownloadUrl();
                        break;
                    }
                    // The login check comes after the install check, so a user without the
                    // netcraft app can start the download without logging in.
                    if (!redirectToLoginIfNeeded()) {
                        if (isNetcraftServer()) {
                            launchNetcraft();
                        } else {
                            joinServer();
                        }
                    }
                    break;
                case R.id.refresh_server_info_btn:
                    onRefreshClick();
                    break;
            }
        }
    }

    private void exitPage() {
        // 如果房间收藏的状态发生改变，返回当前的页面给需要回调的界面
        if (detailRsp != null && detailRsp.collected != collected) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through exitPage so the collect result is set before the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return false;
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        evaluateText.setOnClickListener(new ClickListener());
        collectText.setOnClickListener(new ClickListener());
        joinButton.setOnClickListener(new ClickListener());
        refreshButton.setOnClickListener(new ClickListener());
        shareButton.setOnClickListener(new ClickListener());
    }

    void onBackClick(View view) {
        exitPage();
    }

    /**
     * Each of the three share entries passes detailRsp.server; the share button only becomes
     * visible after a successful load, which keeps that field non-null here.
     */
    private void showShareDialog() {
        ShareHelper shareHelper = new ShareHelper(this);
        CommonDialog dialog = new CommonDialog(this, R.style.BaseDialog);
        dialog.setTitleText(getString(R.string.share_server_title));
        dialog.setContentText(getString(R.string.share_server_text));
        dialog.setFirstClickListener(v -> onShareItemOne(shareHelper, dialog, v));
        dialog.setSecondClickListener(v -> onShareItemTwo(shareHelper, dialog, v));
        dialog.setThirdClickListener(v -> onShareItemThree(shareHelper, dialog, v));
        dialog.setCancelText(getString(R.string.cancel_text));
        dialog.setCancelClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    void onShareItemOne(ShareHelper shareHelper, CommonDialog dialog, View v) {
        shareHelper.shareToFirstChannel(detailRsp.server);
        dialog.dismiss();
    }

    void onShareItemTwo(ShareHelper shareHelper, CommonDialog dialog, View v) {
        shareHelper.shareToSecondChannel(detailRsp.server);
        dialog.dismiss();
    }

    void onShareItemThree(ShareHelper shareHelper, CommonDialog dialog, View v) {
        shareHelper.shareToThirdChannel(detailRsp.server);
        dialog.dismiss();
    }

    private void collectServer() {
        // The event name and the API action both come from the state before the toggle: collected
        // true sends action 0 (cancel), false sends 1.
        StatReporter.onEvent(collected ? "server_collect_cancel" : "server_collect");
        // Clicks stay disabled until the request answers, so a quick second tap can't send a
        // second toggle on stale state.
        collectText.setClickable(false);
        int action = collected ? 0 : 1;
        addSubscription(ServerApi3.collectServer(serverId, action).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> onCollectSuccess(r), e -> onCollectError(e))
        );
    }

    void onCollectSuccess(BaseRsp rsp) {
        collectText.setClickable(true);
        // The flag flips only on success, so a failed request leaves the label and icon as they
        // were.
        collected = !collected;  // toggle state
        updateCollectButton();
    }

    void onCollectError(Throwable e) {
        // Re-enables the button so the user can retry; the state itself is left alone.
        collectText.setClickable(true);
        ToastUtils.showShort(String.format("Error:%s", ApiErrorParser.getErrorCode(e)));
    }

    // 更新当前房间收藏的状态
    private void updateCollectButton() {
        if (collected) {
            collectText.setText(R.string.has_collected_txt);
            collectText.setTextColor(getResources().getColor(R.color.base_green));
            collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_press, 0, 0);
        } else {
            collectText.setText(R.string.collect_base);
            collectText.setTextColor(getResources().getColor(R.color.server_online_gray_txt));
            collectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_normal, 0, 0);
        }
    }

    private void showEvaluateDialog() {
        StatReporter.onEvent("server_evaluate");
        // Outside touches don't dismiss the dialog; a chosen score goes to submitEvaluate, and
        // cancelling only logs.
        new EvaluateDialog(this).setServerId(serverId).setCancelOnTouchOutside(false).setShowCancel(true).setOnEvaluateListener(new EvaluateDialog.OnEvaluateListener() {
            @Override
            public void onEvaluate(EvaluateDialog dialog, int score) {
                // 服务器评分提交
                StatReporter.onEvent("server_evaluate_ok");
                submitEvaluate(score, dialog);
            }

            @Override
            public void onCancel() {
                d_2.b("====> 取消评价");
            }

        }).show();
    }

    private void submitEvaluate(int score, EvaluateDialog dialog) {
        // The dialog itself is told the outcome: onSubmitSuccess on success, onEvaluateError on
        // failure.
        addSubscription(ServerApi3.evaluateServer(serverId, score).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> dialog.onSubmitSuccess(), e -> onEvaluateError(dialog, e)));
    }

    static void onEvaluateError(EvaluateDialog dialog, Throwable e) {
        // Both branches call onSubmitFailure on the dialog; the error code only changes which
        // message is logged.
        int code = ApiErrorParser.getErrorCode(e);
        // 3000: 禁止评分
        if (3000 == code) {
            dialog.onSubmitFailure();
            d_2.e("====> [禁止]服务器评分ERROR：%s", code);
        } else {
            dialog.onSubmitFailure();
            d_2.e("====> 服务器评分ERROR：%s", code);
        }
    }

    private void joinServer() {
        StatReporter.onEvent("server_join_by_detail");
        // Shows a non-cancelable progress dialog that the join callbacks later dismiss or hide.
        getLoadingDialog().showProgress(getString(R.string.server_joining_txt), LoadingStyles.get(2), null, null, null, false);
        // Sends the server id and the full game version string; the response reports whether that
        // version matches, whether the server is online and whether it is full.
        addSubscription(ServerApi3.joinServer(serverId, LaunchHelper.getFullVersionString()).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> onJoinSuccess(rsp), e -> onJoinError(e)));
    }

    void onJoinSuccess(JoinServerRsp rsp) {
        // 3:服务上线  2:版本匹配  1:服务器有空    三者都为true才能允许进入房间
        if (rsp.match && rsp.online && !rsp.full) {
            // The loading dialog closes after a 1500 ms delay while the server is saved to the
            // cache and the connection to detailRsp.server starts.
            getLoadingDialog().dismissDelay(1500L);
            // 保存服务器缓存
            saveServerToCache();
            ServerConnector.getInstance().connect(detailRsp.server);
        } else {
            showJoinFailure(rsp);
        }
    }

    void onJoinError(Throwable e) {
        getLoadingDialog().hide();
        // The error code from ApiErrorParser is filled into the format string, so the toast names
        // the failing code.
        ToastUtils.show(String.format(getString(R.string.server_join_error_format), "" + ApiErrorParser.getErrorCode(e)));
    }


    private void showJoinFailure(JoinServerRsp rsp) {
        getLoadingDialog().hide();

        // Checks run offline, then version mismatch, then full, and the first that fails picks the
        // tip. Example: offline and full at once shows the offline tip.
        int msgRes = R.string.server_offline_tip;
        if (!rsp.online) {
            msgRes = R.string.server_offline_tip;
        } else if (!rsp.match) {
            msgRes = R.string.server_version_not_match_tip;
        } else if (rsp.full) {
            msgRes = R.string.server_is_full_tip;
        }

        ToastUtils.showShort(msgRes);
    }


    private void saveServerPrefs() {
        // Runs on every successful detail load, not only on join, so these prefs hold the last
        // server shown on this screen.
        ServerPrefs.setServerId(detailRsp.server.id);
        ServerPrefs.setServerName(detailRsp.server.name);
        ServerPrefs.setServerHost(detailRsp.server.host);
        ServerPrefs.setServerPort(detailRsp.server.port);
    }

    private void onRefreshClick() {
        loadDetail();
    }

    /**
     * Also used by the refresh button and after login; both callbacks hide the spinner again.
     */
    private void loadDetail() {
        progressBar.setVisibility(View.VISIBLE);
        addSubscription(ServerApi3.getServerDetail(serverId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onDetailLoaded(rsp), e -> onDetailError(e)));
    }

    void onDetailLoaded(GetServerDetailRsp rsp) {
        progressBar.setVisibility(View.GONE);
        // detailRsp must be set before the calls below, because updateJoinButton,
        // isNetcraftServer, bindFragment and saveServerPrefs all read it.
        detailRsp = rsp;

        collected = rsp.collected;  // 最首的收藏状态

        shareButton.setVisibility(View.VISIBLE);

        // false means the label follows server.isOnline() alone; polling may override this later
        // with a negative player count.
        updateJoinButton(false);
        showContent();

        updateCollectButton();
        bindFragment();
        saveServerPrefs();
        if (isNetcraftServer()) {
            // Collect and rating are hidden for netcraft servers; INVISIBLE keeps their layout
            // space so the bar doesn't shift.
            collectText.setVisibility(View.INVISIBLE);
            evaluateText.setVisibility(View.INVISIBLE);
        } else {
            collectText.setVisibility(View.VISIBLE);
            evaluateText.setVisibility(View.VISIBLE);
        }

        if (isNetcraftServer() && !hasLoggedBannerClick) {
            hasLoggedBannerClick = true;
            StatReporter.onEvent("click_banner_nk");
        }

    }

    void onDetailError(Throwable e) {
        // Share is hidden because its handlers read detailRsp.server; detailRsp keeps any value
        // from an earlier successful load.
        shareButton.setVisibility(View.GONE);

        showFailure();
    }

    private void bindFragment() {
        // The fragment is declared in the layout, so it is looked up once and cached for later
        // reloads and player-count updates.
        if (detailFragment == null) {
            detailFragment = (ServerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.server_detail_content_fragment);
        }
        detailFragment.setServerInfo(detailRsp.server);

        // Polling starts here because its conditions need both detailFragment and detailRsp, which
        // are only set at this point.
        startPolling();
    }

    private void showContent() {
        failureRect.setVisibility(View.GONE);
        contentRect.setVisibility(View.VISIBLE);

        // The join and collect area is hidden when opened from the manager entry or while a game
        // is already running.
        if (isManagerEntry || GameState.getInstance().isRunning()) {
            playerOperatorRect.setVisibility(View.GONE);
        } else {
            playerOperatorRect.setVisibility(View.VISIBLE);
        }
    }

    private void showFailure() {
        failureRect.setVisibility(View.VISIBLE);
        contentRect.setVisibility(View.GONE);
        playerOperatorRect.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns true when it has started the login screen, so callers skip the action; the outcome
     * comes back through onActivityResult with LOGIN_REQ_CODE.
     */
    private boolean redirectToLoginIfNeeded() {
        boolean toLogin = false;
        if (!AccountManager.getInstance().isLogin()) {
            ToastUtils.show(getString(R.string.please_login_then_do_other_txt), 500);
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQ_CODE);
            toLogin = true;
        }
        return toLogin;
    }

    private void updateJoinButton(boolean isOffline) {
        ServerDetailInfo server = detailRsp.server;
        // isOffline forces the disabled offline state even if the detail said online. Example: a
        // poll returning cnt -1 passes true, so the button shows offline.
        if (!isOffline && server.isOnline()) {
            joinButton.setText(getString(R.string.join_server_online_txt));
            joinButton.setEnabled(true);
        } else {
            joinButton.setText(getString(R.string.offline_txt));
            joinButton.setEnabled(false);
        }
    }


    private void saveServerToCache() {
        ServerDetailInfo detail = detailRsp.server;
        ServerSimpleInfo server = new ServerSimpleInfo();
        server.id = detail.id;
        server.name = detail.name;
        server.score = detail.score;
        server.host = detail.host;
        server.port = detail.port;
        server.maxPlayerCnt = detail.maxPlayerCnt;
        server.gameVer = detail.gameVer;
        // Only the first snapshot is kept, and null when the list is empty; the list itself must
        // not be null here.
        server.snapshots = detail.snapshots.isEmpty() ? null : detail.snapshots.get(0);
        server.curPlayerCnt = detail.curPlayerCnt;
        server.tagIds = detail.tagIds;

        ServerCache.getInstance().save(server);
    }

    private void startPolling() {
        // 先登陆, 然后是在线；每8秒刷新一次在线人数
        if (AccountManager.getInstance().isLogin() && detailFragment != null
                && detailRsp != null && detailRsp.server != null
                && detailRsp.server.isOnline()
                && SubscriptionUtil.isDone(playerNumSubscription)) {
            // Both bindFragment and onResume call this, and the done-check on the old timer stops
            // a second one from starting. The first tick comes after eight seconds, so until then
            // the count from the detail response stays shown; ticks are dropped under backpressure
            // and timer errors are ignored.
            playerNumSubscription = rx.Observable.interval(8L, TimeUnit.SECONDS).onBackpressureDrop()
                    .subscribe(tick -> onPollTick(tick), err -> {
                    });
            addSubscription(playerNumSubscription);
        }
    }

    void onPollTick(Long tick) {
        // Each tick issues a new request; the result comes back on the main thread through
        // fetchPlayerNum.
        fetchPlayerNum();
    }

    private void stopPolling() {
        // Called from onPause so no polling happens in the background; onResume calls startPolling
        // again.
        SubscriptionUtil.cancelSubscription(playerNumSubscription);
    }

    private void fetchPlayerNum() {
        // Guards ticks that fire before any detail has loaded.
        if (detailRsp == null || detailRsp.server == null) {
            return;
        }

        addSubscription(ServerApi3.getPlayerNum(detailRsp.server.id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onPlayerNumLoaded(rsp), err -> {
                }));

    }

    /**
     * Writes the count into the shared server object, lets a negative count mark the server
     * offline on the button, then has the fragment redraw from that object.
     */
    void onPlayerNumLoaded(GetServerPlayerNumRsp rsp) {
        detailRsp.server.curPlayerCnt = rsp.cnt;
        updateJoinButton(rsp.cnt < 0);
        detailFragment.updatePlayerCount(detailRsp.server);
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();
        if (isNetcraftServer()) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    // 是否为奶块服务器
    private boolean isNetcraftServer() {
        // Returns false until a detail has loaded; after that it assumes detailRsp.server is
        // non-null.
        return detailRsp != null && detailRsp.server.serverType != null && detailRsp.server.serverType.equals("netcraft");
    }

    // 奶块是否安装
    private boolean isNetcraftInstalled() {
        PackageManager pm = getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which is taken as "not installed".
        Intent intent = pm.getLaunchIntentForPackage(MCBOX_NETCRAFT_PKG);
        return (intent != null);
    }

    private void startDownload(String url, String md5) {
        joinButton.setVisibility(View.INVISIBLE);
        downloadProgressText.setVisibility(View.VISIBLE);
        downloadProgressText.setText(String.format("正在下载游戏"));

        // The file is named after the expected MD5, so the same build always downloads to the same
        // path. Example: md5 "abc" gives ".../zaltalix/download/abc.apk".
        String dstPath = downloadPath(md5 + ".apk");
        if (downloadTask != null) {
            downloadTask.pause();
        }
        StatReporter.onEvent("download_nk");
        downloadTask = FileDownloader.getImpl().create(url).setPath(dstPath).setListener(new FileDownloadLargeFileListener() {

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Skips updates while the total is unknown (0), which also avoids dividing by
                // zero. Example: 5,000,000 of 20,000,000 bytes shows 25%.
                if (totalBytes != 0) {
                    downloadProgressText.setText(String.format("正在下载：%d%%",
                            soFarBytes * 100 / totalBytes));
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The join button comes back in every outcome; the file is installed only if its
                // MD5 matches, and is deleted otherwise so a bad file is not left at that path.
                downloadProgressText.setVisibility(View.INVISIBLE);
                joinButton.setVisibility(View.VISIBLE);
                if (!matchesMd5(dstPath, md5)) {
                    new File(dstPath).delete();
                    ToastUtils.show("下载游戏失败", Toast.LENGTH_SHORT);
                    return;
                }
                installApk(dstPath); // 安装包文件路径
                StatReporter.onEvent("download_nk_done");
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Restores the join button so the user can try again; the partial file stays at
                // the path.
                downloadProgressText.setVisibility(View.INVISIBLE);
                joinButton.setVisibility(View.VISIBLE);
                ToastUtils.show("下载游戏失败", Toast.LENGTH_SHORT);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            // The same percentage as the long overload, for callbacks that report sizes as int.
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (totalBytes != 0) {
                    downloadProgressText.setText(String.format("正在下载：%d%%",
                            soFarBytes * 100 / totalBytes));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }
        });
        downloadTask.start();
    }


    private void requestDownloadUrl() {
        // Cancels an earlier link request so only one is active and its callbacks can't overlap.
        if (detailSubscription != null && !detailSubscription.isUnsubscribed()) {
            detailSubscription.unsubscribe();
        }

        // Builds a new Retrofit client on every call, with the base URL read from the
        // "lobby.download.url" system property or its default. The request runs on the IO
        // scheduler and results return on the main thread; doOnSubscribe shows the "fetching link"
        // state when the request starts.
        detailSubscription = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.download.url", "https://download-service.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(NetcraftApi.class)
                .getDownloadUrl("mcboxol")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showFetchingLink())
                .subscribe(m -> onDownloadUrlReceived(m),
                        e -> onDownloadUrlError(e),
                        () -> {
                        });
    }

    void showFetchingLink() {
        joinButton.setVisibility(View.INVISIBLE);
        downloadProgressText.setVisibility(View.VISIBLE);
        downloadProgressText.setText(String.format("正在获取下载链接"));
    }

    void onDownloadUrlReceived(NetcraftUrlModel model) {
        // Both fields are required, because the MD5 both names the target file and verifies it
        // after the download.
        if (TextUtils.isEmpty(model.download_url) || TextUtils.isEmpty(model.md5)) {
            ToastUtils.show("获取奶块下载链接失败");
            joinButton.setVisibility(View.VISIBLE);
            downloadProgressText.setVisibility(View.INVISIBLE);
        } else {
            startDownload(model.download_url, model.md5);
        }
    }

    void onDownloadUrlError(Throwable e) {
        // Same recovery as an empty response: toast, then the join button comes back in place of
        // the progress text.
        ToastUtils.show("获取奶块下载链接失败");
        joinButton.setVisibility(View.VISIBLE);
        downloadProgressText.setVisibility(View.INVISIBLE);

    }


    private static String downloadPath(String name) {
        // Builds the path under the external storage root, in zaltalix/download, joined with the
        // platform separator.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator +
                "zaltalix" +
                File.separator +
                DOWNLOAD_DIR +
                File.separator +
                name;
    }

    /**
     * Hashes the file in 8 KB chunks and compares lowercase hex to the expected value, ignoring
     * case and surrounding spaces. Any exception, such as a missing file, returns false.
     */
    private static boolean matchesMd5(String path, String expected) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The 0xff mask turns a negative byte into 0..255, so -1 becomes "ff" instead of a
                // sign-extended value; %02x keeps a leading zero, so 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void installApk(String apkPath) {
        // Opens the file with the APK MIME type so the system installer handles it; NEW_TASK
        // starts the installer in its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void launchNetcraft() {
        StatReporter.onEvent("setup_nk");
        // The account token and the key are passed to the other app as intent extras.
        String token = AccountManager.getInstance().getToken();
        String mcboxKey = McboxKeyProvider.getMcboxKey();
        try {

            PackageManager p = getPackageManager();
            // If the app is not installed, the launch intent is null and putExtra throws, which
            // lands in the catch and shows the toast.
            Intent netcraft = p.getLaunchIntentForPackage(MCBOX_NETCRAFT_PKG);
            netcraft.putExtra("zaltalix_token", token);
            netcraft.putExtra("mcbox_key", mcboxKey);
            startActivity(netcraft);
        } catch (Exception e) {
            // no Netcraft Installed
            android.widget.Toast.makeText(ServerDetailActivity.this, "没有安装奶块盒子专版", android.widget.Toast.LENGTH_SHORT).show();
        }

    }
}
