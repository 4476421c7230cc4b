/*
 * A test screen for the Netcraft tiny-game flow, covering room matching, token fetching, game
 * launch and WobUpdateManager updates. Matching goes quickStart or createRoom, then
 * handleRoomStatus, which either enters the room or keeps it in currentRoom and runs a heartbeat
 * timer held in matchingSubscription. A room-prepared server event stops that heartbeat and enters
 * the room. Each game launch first fetches a token, trying up to three base URLs in turn. Update
 * download events arrive over EventBus on the main thread. Listeners registered in onCreate are
 * removed in onDestroy, which also leaves any room.
 */
package com.duowan.mcbox.mconline.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.netcraft_launcher.NetcraftActivity;
import com.duowan.mcbox.mconline.wobupdate.WobUpdateManager;
import com.duowan.mcbox.zaltalix.wobupdate.bean.GameUpdateInfo;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi.NetcraftCreateRoomRsp;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi.NetcraftRoomModel;
import com.duowan.mcbox.serverapi.NetcraftTinyGameApi.UserStats;
import com.duowan.mcbox.serverapi.ServerEvents;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.retrofit.INetcraftService;
import com.duowan.zaltalix.core.retrofit.INetcraftService.TokenRsp;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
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

public class NetcraftGameLauncherActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Set only when handleRoomStatus sees a waiting room (status 1); read by the heartbeat and the
     * "waiting" status text, and cleared only after a confirmed leave while no heartbeat is
     * running.
     */
    private NetcraftRoomModel currentRoom;
    private EditText heroIdEdit;
    private EditText uidEdit;
    private EditText hostEdit;
    private EditText portEdit;
    private EditText nicknameEdit;
    private EditText worldIdEdit;
    private EditText tokenEdit;
    private TextView statusText;
    private TextView roomInfoText;
    private TextView progressText;
    private TextView demoStateText;
    private ProgressDialog progressDialog;
    /**
     * A single stored instance, so the removeRoomPreparedListener call in onDestroy gets the same
     * object that was added.
     */
    private Action1<String> roomInfoListener = this::onRoomPrepared;

    void onRoomPrepared(String s) {
        // The server event arrives as a JSON string and is parsed into a room model before use.
        NetcraftRoomModel model = new Gson().fromJson(s, NetcraftRoomModel.class);
        com.c.a.d_2.c("onPrepared: " + model.toString());
        // The local heartbeat timer is stopped before the cancel-heartbeat request is sent, so no
        // matching tick follows once the room is prepared.
        cancelHeartbeat();
        startCancelHeartbeat();
        enterRoom(model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netcraft_game_launcher);
        statusText = (TextView) findViewById(R.id.txt_status);
        roomInfoText = (TextView) findViewById(R.id.txt_room_info);
        progressText = (TextView) findViewById(R.id.txt_progress);
        demoStateText = (TextView) findViewById(R.id.demo_state);
        heroIdEdit = (EditText) findViewById(R.id.edt_heroid);
        uidEdit = (EditText) findViewById(R.id.edt_uid);
        hostEdit = (EditText) findViewById(R.id.edt_host);
        portEdit = (EditText) findViewById(R.id.edt_port);
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
        tokenEdit = (EditText) findViewById(R.id.edt_token);
        worldIdEdit = (EditText) findViewById(R.id.edt_worldid);

        updateStatus("idle");

        findViewById(R.id.demo_install_apk).setOnClickListener(this::onInstallLocalApkClick);
        findViewById(R.id.demo_start).setOnClickListener(this::onOpenActivityClick);

        findViewById(R.id.btn_quick_start).setOnClickListener(this::onQuickStartClick);
        findViewById(R.id.btn_start_matching).setOnClickListener(this::onStartMatchingClick);

        findViewById(R.id.btn_start_game).setOnClickListener(this::onStartGameClick);
        findViewById(R.id.btn_start_game_1).setOnClickListener(this::onStartTestGameClick);

        findViewById(R.id.btn_cancel_matching).setOnClickListener(this::onCancelMatchingClick);
        findViewById(R.id.btn_check_update).setOnClickListener(this::onCheckUpdateClick);

        findViewById(R.id.btn_install_test).setOnClickListener(this::onInstallTestClick);
        // Uninstall has no callback here; the shown version is refreshed on the next onStart or on
        // an install-finished download event.
        findViewById(R.id.btn_uninstall_test).setOnClickListener(v -> WobUpdateManager.getInstance().uninstall());
        findViewById(R.id.btn_query_stats).setOnClickListener(this::onQueryStatsClick);

        // Both registrations are paired with removals in onDestroy.
        ServerEvents.addRoomPreparedListener(roomInfoListener);
        EventBusHelper.register(this);
    }

    void onInstallLocalApkClick(View v) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.line_apk_name);
        // The file name is the concatenated text of children 1 to 7 of the line_apk_name row
        // (child 0 is skipped), resolved under FileUtils.getRootDir().
        String path = ((TextView) ll.getChildAt(1)).getText().toString()
                + ((TextView) ll.getChildAt(2)).getText().toString()
                + ((TextView) ll.getChildAt(3)).getText().toString()
                + ((TextView) ll.getChildAt(4)).getText().toString()
                + ((TextView) ll.getChildAt(5)).getText().toString()
                + ((TextView) ll.getChildAt(6)).getText().toString()
                + ((TextView) ll.getChildAt(7)).getText().toString();
        com.c.a.d_2.e(path);
        File apk = new File(FileUtils.getRootDir(), path);
        if (apk.exists()) {
            WobUpdateManager.getInstance().installApk(apk.getAbsolutePath());
        } else {
            // A missing file is reported only in the demo state text; nothing is installed.
            demoStateText.setText("安装包不存在");
        }
    }

    void onOpenActivityClick(View v) {
        fetchTokenAndOpen();
    }

    void onQuickStartClick(View v) {
        quickStart();
    }

    void onStartMatchingClick(View v) {
        startMatching();
    }

    void onStartGameClick(View v) {
        // A null room makes startNetcraftActivity leave out the host, port and worldid extras, so
        // the game starts without server details.
        enterRoom((NetcraftRoomModel) null);
    }

    void onStartTestGameClick(View v) {
        fetchTokenForNetcraft();
    }

    void onCancelMatchingClick(View v) {
        com.c.a.d_2.c("cancelMatching");
        cancelMatching();
    }

    void onCheckUpdateClick(View v) {
        checkUpdate();
    }

    void onInstallTestClick(View v) {
        WobUpdateManager.getInstance().installApk(getTestApkPath());
    }

    void onQueryStatsClick(View v) {
        queryStats();
    }

    private void fetchTokenAndOpen() {
        // Each onErrorResumeNext switches to the next base URL when the previous request fails.
        // The error toast appears only after all three fail. The Retrofit observables are cold, so
        // a fallback request is made only if it is reached.
        buildTokenObservable("http://game-api.example")
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.10:8000/"))
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.11:8000/"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::openNetcraftActivity,
                        e -> ToastUtils.show("genToken failed: " + e.getMessage()));
    }

    /**
     * The response only gates the launch: every extra, including the token, is taken from the edit
     * fields.
     */
    void openNetcraftActivity(TokenRsp rsp) {
        Intent intent = new Intent(this, NetcraftActivity.class);
        intent.putExtra("heroid", heroIdEdit.getText().toString());
        intent.putExtra("uid", uidEdit.getText().toString());
        intent.putExtra("nickname", nicknameEdit.getText().toString());
        intent.putExtra("host", hostEdit.getText().toString());
        intent.putExtra("port", portEdit.getText().toString());
        intent.putExtra("worldid", worldIdEdit.getText().toString());
        intent.putExtra("token", tokenEdit.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the version shown catches up after
        // returning from an installer.
        refreshInstallInfo();
    }

    private String getTestApkPath() {
        return new File(FileUtils.getRootDir(), "test.apk").getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        com.c.a.d_2.c("onDestroy");
        super.onDestroy();
        // Leaving here stops the heartbeat and asks the server to leave any room before the
        // listeners are removed.
        cancelMatching();
        ServerEvents.removeRoomPreparedListener(roomInfoListener);
        EventBusHelper.unregister(this);
    }

    private void showProgress(String msg) {
        if (progressDialog != null) {
            // The previous dialog is cancelled before its reference is replaced, so at most one
            // progress dialog stays open.
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void queryStats() {
        // doOnSubscribe shows the dialog when the click handler subscribes, and doOnTerminate
        // closes it on both success and error.
        NetcraftTinyGameApi.getUserStats()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showQueryProgress)
                .doOnTerminate(this::dismissQueryProgress)
                .subscribe(this::showOfflineRoomDialog, Throwable::printStackTrace);
    }

    void showQueryProgress() {
        showProgress("正在查询离线房间信息");
    }

    void dismissQueryProgress() {
        dismissProgress();
    }

    void showOfflineRoomDialog(UserStats r) {
        // Only when data.ret equals 1 is data.room shown; any other value gives a toast instead.
        if (r.data.ret == 1) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("离线信息")
                    .setMessage(r.data.room.toString())
                    .setNegativeButton("进入", (di, which) -> onRejoinRoom(r, di, which))
                    .setPositiveButton("退出", this::onCancelMatchingConfirmed)
                    .setCancelable(false)
                    .create();
            dialog.show();
        } else {
            ToastUtils.show("没有离线房间信息");
        }
    }

    void onRejoinRoom(UserStats r, DialogInterface dialog, int which) {
        enterRoom(r.data.room);
    }

    void onCancelMatchingConfirmed(DialogInterface dialog, int which) {
        com.c.a.d_2.c("cancelMatching");
        cancelMatching();
    }

    private void quickStart() {
        com.c.a.d_2.c("quickStart");
        // Any earlier room and heartbeat are dropped first, so a new match never runs alongside an
        // old one.
        cancelMatching();
        updateStatus("idle");
        // Sends 1 and the installed game version; handling is shared with createRoom through
        // handleRoomStatus.
        NetcraftTinyGameApi.quickStart(1, WobUpdateManager.getInstance().getInstalledVersion())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onQuickStartResponse, e -> ToastUtils.show(e.getLocalizedMessage()));
    }

    void onQuickStartResponse(com.duowan.mcbox.serverapi.NetcraftTinyGameApi.NetcraftQuickStartRsp rsp) {
        handleRoomStatus(rsp.data.room, rsp.hbInterval);
    }

    private void startMatching() {
        com.c.a.d_2.c("startMatching");
        cancelMatching();
        updateStatus("idle");
        NetcraftTinyGameApi.createRoom(1, WobUpdateManager.getInstance().getInstalledVersion())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCreateRoomResponse, e -> ToastUtils.show(e.getLocalizedMessage()));
    }

    void onCreateRoomResponse(NetcraftCreateRoomRsp rsp) {
        handleRoomStatus(rsp.data.room, rsp.hbInterval);
    }

    private void handleRoomStatus(NetcraftRoomModel room, int hbInterval) {
        // Status 4 enters the room at once. Status 1 stores the room, shows "waiting" and starts
        // the heartbeat with the server's interval. Any other status only shows a toast. For
        // example, a room with status 1 and hbInterval 5 gets a heartbeat every 5 seconds.
        if (room.status == 4) {
            enterRoom(room);
        } else if (room.status == 1) {
            currentRoom = room;
            updateStatus("waiting");
            scheduleHeartbeat(hbInterval);
        } else {
            com.c.a.d_2.c(room.toString());
            ToastUtils.show("当前没有可用的房间");
        }
    }

    private void cancelMatching() {
        // The heartbeat stops before the leave request, so a tick can't be sent for a room being
        // left.
        cancelHeartbeat();
        NetcraftTinyGameApi.leaveRoom().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCancelMatchingResponse, Throwable::printStackTrace);
    }

    void onCancelMatchingResponse(BaseRsp rsp) {
        // Cleared only after the server confirms the leave; a failed leave leaves the room
        // recorded. A heartbeat still running belongs to a newer room, which is kept.
        if (matchingSubscription != null && !matchingSubscription.isUnsubscribed()) {
            return;
        }
        currentRoom = null;
        updateStatus("idle");
    }

    /**
     * The running heartbeat timer, if any; onCancelMatchingResponse checks it to tell whether a
     * newer room is active.
     */
    private Subscription matchingSubscription;

    private void scheduleHeartbeat(int hbInterval) {
        // The old timer is cancelled first so only one heartbeat runs. interval first fires after
        // hbInterval seconds, then every hbInterval seconds.
        SubscriptionUtil.cancelSubscription(matchingSubscription);
        matchingSubscription = Observable.interval(hbInterval, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHeartbeatTick, Throwable::printStackTrace);
    }

    void onHeartbeatTick(Long t) {
        sendMatchingHeartbeat();
    }

    private void cancelHeartbeat() {
        SubscriptionUtil.cancelSubscription(matchingSubscription);
    }

    private void sendMatchingHeartbeat() {
        // currentRoom is always set in handleRoomStatus before the timer starts, and it is cleared
        // only while no timer runs, so it is present on every tick.
        NetcraftTinyGameApi.heartbeat(currentRoom.roomid)
                .subscribe(rsp -> com.c.a.d_2.c("matchingHeartbeat"), Throwable::printStackTrace);
    }

    private void startCancelHeartbeat() {
        // Unlike the matching heartbeat, this request names no room.
        NetcraftTinyGameApi.cancelHeartbeat()
                .subscribe(rsp -> com.c.a.d_2.c("cancelMatchingHeartbeat"), Throwable::printStackTrace);
    }

    private void enterRoom(NetcraftRoomModel room) {
        // Uses the same three-URL fallback as fetchTokenAndOpen; the room is captured in the
        // lambda and passed through with the token.
        buildTokenObservable("http://game-api.example")
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.10:8000/"))
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.11:8000/"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> onTokenForRoom(room, rsp),
                        e -> ToastUtils.show("genToken failed: " + e.getMessage()));
    }

    void onTokenForRoom(NetcraftRoomModel room, TokenRsp r) {
        // r.data carries the token string passed to the game activity.
        startNetcraftActivity(room, r.data);
    }

    private void fetchTokenForNetcraft() {
        buildTokenObservable("http://game-api.example")
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.10:8000/"))
                .onErrorResumeNext(buildTokenObservable("http://203.0.113.11:8000/"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::launchNativeGame,
                        e -> ToastUtils.show("genToken failed: " + e.getMessage()));
    }

    void launchNativeGame(TokenRsp r) {
        Intent testIntent = new Intent();
        // Explicit component in another package; if that package is not installed, startActivity
        // throws ActivityNotFoundException.
        testIntent.setComponent(new ComponentName("com.next.netcraft", "com.next.netcraft.NCNativeActivity"));
        testIntent.setAction("android.intent.action.MAIN");
        testIntent.putExtra("heroid", "1");
        testIntent.putExtra("uid", String.valueOf(AccountManager.getInstance().getUid()));
        testIntent.putExtra("nickname", AccountManager.getInstance().getNickname());
        testIntent.putExtra("host", "203.0.113.12");
        testIntent.putExtra("port", "40001");
        // Only the token comes from the response; the hero id, host and port are fixed and the
        // user comes from AccountManager.
        testIntent.putExtra("token", r.data);
        startActivity(testIntent);
    }

    private void startNetcraftActivity(NetcraftRoomModel room, String token) {
        Intent intent = new Intent(this, NetcraftActivity.class);
        intent.putExtra("heroid", "1");
        intent.putExtra("uid", String.valueOf(AccountManager.getInstance().getUid()));
        intent.putExtra("nickname", AccountManager.getInstance().getNickname());
        // With no room, only heroid, uid, nickname and token are sent.
        if (room != null) {
            intent.putExtra("host", room.ip);
            intent.putExtra("port", String.valueOf(room.port));
            intent.putExtra("worldid", String.valueOf(room.roomid));
        }
        intent.putExtra("token", token);
        startActivity(intent);
    }

    private Observable<TokenRsp> buildTokenObservable(String baseUrl) {
        // A new Retrofit instance is built on every call. A "netcraft.api.url" system property,
        // when set, replaces the given base URL, so all three fallbacks would then hit the same
        // server.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("netcraft.api.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(INetcraftService.class)
                .generateToken(McboxKeyProvider.getKey(), "minigame");
    }

    private void updateStatus(String status) {
        // Only "idle" and "waiting" are handled; any other string leaves both texts unchanged.
        // "waiting" needs currentRoom to be set first.
        if (status.equals("idle")) {
            statusText.setText("当前状态：idle");
            roomInfoText.setText("");
        } else if (status.equals("waiting")) {
            statusText.setText("当前状态：匹配中");
            roomInfoText.setText(currentRoom.toString());
        }
    }

    private void checkUpdate() {
        // The progress dialog wraps the check and closes whether the check succeeds or fails.
        WobUpdateManager.getInstance().checkUpdate().doOnSubscribe(this::showUpdateProgress).doOnTerminate(this::dismissUpdateProgress)
                .subscribe(this::showUpdateDialog, Throwable::printStackTrace);
    }

    void showUpdateProgress() {
        showProgress("正在检测更新");
    }

    void dismissUpdateProgress() {
        dismissProgress();
    }

    void showUpdateDialog(GameUpdateInfo info) {
        // A null result is treated the same as no new version.
        if (info == null || !info.isHasNewVersion()) {
            ToastUtils.show("当前版本为最新");
        } else {
            StringBuilder sb = new StringBuilder();
            // forceUpdate 1 shows the full download size; any other value shows the patch size.
            if (info.getForceUpdate() == 1) {
                sb.append("新版本：" + info.getUserVersion()).append("\n");
                sb.append("完整下载：" + info.getSize());
            } else {
                sb.append("新版本：" + info.getUserVersion()).append("\n");
                sb.append("增量更新：" + info.getPatchSize());
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("更新下载")
                    .setMessage(sb.toString())
                    .setNegativeButton("确定", (di, which) -> WobUpdateManager.getInstance().startUpdate(info))
                    .setPositiveButton("取消", (di, which) -> { })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WobUpdateManager.GameDownloadBus e) {
        StringBuilder sb = new StringBuilder();
        // Codes: 2 is downloading with progress, 3 installing, 4 install done (which also
        // refreshes the version), 5 install failed, -1 download failed. Any other code leaves the
        // builder empty, which clears both texts.
        if (e.downloadType == 2) {
            sb.append("下载中").append("\n").append("progress: ").append(e.progress);
        } else if (e.downloadType == 4) {
            sb.append("更新安装完成");
            refreshInstallInfo();
        } else if (e.downloadType == 3) {
            sb.append("正在安装更新");
        } else if (e.downloadType == 5) {
            sb.append("更新安装失败");
        } else if (e.downloadType == -1) {
            sb.append("下载失败");
        }
        progressText.setText(sb.toString());
        demoStateText.setText(sb.toString());
    }

    private void refreshInstallInfo() {
        TextView tv = (TextView) findViewById(R.id.txt_install_info);
        String version = WobUpdateManager.getInstance().getInstalledVersion();
        // TextUtils.isEmpty treats null and "" alike, so a missing version shows the placeholder
        // text.
        tv.setText("当前版本：" + (TextUtils.isEmpty(version) ? "无" : version));
    }

}
