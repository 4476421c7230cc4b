/*
 * Shows progress while a friend server's map is synced, then runs the join-game chain that opens
 * that server. startSync subscribes to DomainService.syncMap for the held server's sid.
 * onSyncEvent then drives the bar with a timer during preparation, another timer for a local map,
 * or real download progress. The local-map timer's completion or the end of a download leads to
 * openFriendServer. Back, cancel, a sync error, chain failure and the error step's delayed exit
 * all end in releaseAndExit, which cancels the sync, the timer and the chain before finishing.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.domain.DomainCheckStep;
import com.duowan.mcbox.mconline.utils.domain.DomainErrorStep;
import com.duowan.mcbox.mconline.utils.domain.DomainFileStep;
import com.duowan.mcbox.mconline.utils.domain.DomainSyncStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.OpenTitleStep;
import com.duowan.mcbox.mconline.utils.joingame.PrepareStep;
import com.duowan.mcbox.mconline.utils.joingame.ServerStep;
import com.duowan.mcbox.mconline.utils.joingame.SessionStep;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.DomainService;
import com.duowan.mconline.core.DomainService.DomainSyncEvent;
import com.duowan.mconline.core.chain.FailureCallback;
import com.duowan.mconline.core.chain.JoinGameChain;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.Locale;

public class SyncDomainProgressActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progressText;
    private View cancelButton;
    /**
     * Only one progress timer is live at a time: every branch that starts a new one cancels this
     * one first.
     */
    private rx.Subscription progressTimer = null;
    private rx.Subscription syncSubscription = null;
    /**
     * Stays null until openFriendServer runs, which is why releaseAndExit checks it before
     * unsubscribing.
     */
    JoinGameChain domainSubscription = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_domain_progress);
        initViews();
        startSync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves through releaseAndExit, so no sync, timer or chain keeps running
        // after the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseAndExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        cancelButton = findViewById(R.id.domain_sync_cancel_btn);
        progressText = (TextView) findViewById(R.id.domain_sync_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.domain_sync_pb);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    void onCancelClick(View view) {
        releaseAndExit();
    }

    private void startSync() {
        StatReporter.track("0_start");
        GetMyDomainServersRsp.DataBean dataBean = DomainServerHolder.getServer();
        // Sync runs on the io scheduler, but events are observed on the main thread, so
        // onSyncEvent and onSyncError can touch views directly.
        syncSubscription = DomainService.getInstance()
                .syncMap(dataBean.sid)
                .toObservable()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSyncEvent, this::onSyncError);
    }

    void onSyncError(Throwable e) {
        e.printStackTrace();
        ToastUtils.show("同步地图失败，请稍后重试!");
        releaseAndExit();
    }

    private void onSyncEvent(DomainSyncEvent event) {

        DomainSyncEvent.Step step = event.step;
        if (step == DomainSyncEvent.Step.START_PREPARE) {
            SubscriptionUtil.cancelSubscription(progressTimer);
            // The preparation timer's values go to updateProgress, and its completion only cancels
            // itself without opening the server.
            progressTimer = SubscriptionUtil.interval(0, 8, 800)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateProgress, e -> { }, this::stopProgressTimer);

        } else if (step == DomainSyncEvent.Step.START_HANDLE_LOCAL) {
            StatReporter.track("1_local_map");
            SubscriptionUtil.cancelSubscription(progressTimer);
            // For a local map there is no download, so this timer's completion (onSyncFinished) is
            // what sets 100 and opens the server.
            progressTimer = SubscriptionUtil.interval(8, 100, 1000)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateProgress, e -> { }, this::onSyncFinished);

        } else if (step == DomainSyncEvent.Step.START_DOWNLOAD) {
            StatReporter.track("1_download_map");
            // From here the bar follows DOWNLOADING events instead of a timer, so the timer is
            // cancelled without starting a new one.
            SubscriptionUtil.cancelSubscription(progressTimer);
        } else if (step == DomainSyncEvent.Step.DOWNLOADING) {
            // Download progress is offset by 8 and capped at 98, so only END_DOWNLOAD shows 100;
            // e.g. progress 95 gives 103, which is shown as 98.
            int i = event.progress + 8;
            updateProgress(i < 98 ? i : 98);
        } else if (step == DomainSyncEvent.Step.END_DOWNLOAD) {
            updateProgress(100);
            onReadyToOpen();
        }
    }

    void stopProgressTimer() {
        SubscriptionUtil.cancelSubscription(progressTimer);
    }

    void onSyncFinished() {
        SubscriptionUtil.cancelSubscription(progressTimer);
        updateProgress(100);
        onReadyToOpen();
    }

    private void updateProgress(int progress) {
        // Any value of 100 or more shows the completed text instead of a percentage.
        if (progress >= 100) {
            progressText.setText("同步已完成");
        } else {
            progressText.setText(String.format(Locale.getDefault(), "已同步%d%%", progress));
        }
        progressBar.setProgress(progress);

    }

    private void onReadyToOpen() {
        openFriendServer();
    }

    /**
     * May run more than once, for example from back and then a failure callback, so it checks the
     * chain for null before unsubscribing.
     */
    private void releaseAndExit() {
        if (domainSubscription != null) {
            domainSubscription.unsubscribe();
        }
        SubscriptionUtil.cancelSubscription(syncSubscription);
        SubscriptionUtil.cancelSubscription(progressTimer);
        finish();
    }

    private void openFriendServer() {
        StatReporter.track("2_domain_begin");
        // The steps run in the order they are added. If a step fails, the fallback step gets
        // scheduleDelayedExit as its exit action, and the failure callback shows a toast and
        // releases everything.
        domainSubscription = JoinGameChain.create()
                .addStep(new PrepareStep())
                .addStep(new ServerStep(this))
                .addStep(new GameInstallCheckStep(this))
                .addStep(new DomainCheckStep(this))
                .addStep(new DomainFileStep(this))
                .addStep(new OpenTitleStep(this, "正在打开好友服"))
                .addStep(new SessionStep(this))
                .addStep(new DomainSyncStep(this, DomainServerHolder.getServer().sid))
                .addFallbackStep(new DomainErrorStep(this, this::scheduleDelayedExit))
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure() {
                        StatReporter.track("2_start_domain_err");
                        ToastUtils.show("打开好友服失败，请稍后重试!");
                        releaseAndExit();
                    }

                })
                .start();
    }

    /**
     * 延迟退出
     */
    void scheduleDelayedExit() {
        // The Handler is created on the calling thread's looper, and after 1500 ms it calls
        // onExitConfirmed with a null dialog, which that method ignores.
        new android.os.Handler().postDelayed(() -> onExitConfirmed(null), 1500);
    }

    void onExitConfirmed(DialogInterface dialog) {
        releaseAndExit();
    }
}
