/*
 * Shows the upload of a friend server's map changes and lets the user leave only once it is
 * complete. A first timer started with 0, 35 and 3000 calls startDiffSync when it completes.
 * startDiffSync subscribes to DomainService events, and onDiffEvent then drives further timers or
 * follows the patch upload's own progress. Every update passes through updateProgressValue, whose
 * currentProgress never goes down. An error turns the progress text into a retry control that
 * resubscribes through DomainService.retry.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mconline.core.DomainService;
import com.duowan.mconline.core.DomainService.DomainDiffEvent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.DomainSyncState;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.Locale;

public class UploadDomainProgressActivity extends android.support.v7.app.AppCompatActivity {
    private TextView progressText;
    private ProgressBar progressBar;
    private rx.Subscription progressSubscription = null;
    /**
     * Set by the confirm button and by a confirmed exit, and read in onDestroy to decide whether
     * DomainSyncState is cleared.
     */
    private boolean cancelRequested = false;
    private View closeButton;
    private View confirmButton;
    private float currentProgress = 0;

    /**
     * Fractional offsets chosen by value modulo 7 and added to whole progress values, so the
     * one-decimal text moves between integers; e.g. 36 gives 36 % 7 = 1, so 36.3 is shown.
     */
    private final float[] progressSteps = new float[]{0.1f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.90f};
    private View descView;
    private View hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_domain_progress);
        initViews();
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.domain_upload_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.domain_upload_pb);
        closeButton = findViewById(R.id.close_upload_patch_btn);
        confirmButton = findViewById(R.id.domain_upload_complete_confirm_btn);
        descView = findViewById(R.id.domain_upload_desc_tv);
        hintView = findViewById(R.id.domain_upload_hint_tv);
        confirmButton.setOnClickListener(this::onConfirmClick);
        initCloseButton();
        startInitialProgress();
    }

    void onConfirmClick(View view) {
        cancelRequested = true;
        finish();
    }

    private void startInitialProgress() {
        startProgressTimer(0, 35, 3000, this::startDiffSync);
    }

    void startDiffSync() {
        StatReporter.track("4_start_diff");
        // The initial timer has just completed, so this cancel only clears its handle before
        // DomainService events take over.
        SubscriptionUtil.cancelSubscription(progressSubscription);
        DomainService.getInstance().toObservable()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiffEvent, this::onDiffError);
    }

    void onDiffError(Throwable e) {
        e.printStackTrace();
        SubscriptionUtil.cancelSubscription(progressSubscription);
        showUploadError(e);
    }

    private void onDiffEvent(DomainDiffEvent event) {
        DomainDiffEvent.Step step = event.step;
        if (step == DomainDiffEvent.Step.START_DIFF) {
            // The diff phase gets its own timer started with 35, 45 and 800, with no action when
            // it completes.
            startProgressTimer(35, 45, 800, null);
        } else if (step == DomainDiffEvent.Step.BEGIN_PATCH_UPLOAD) {
            StatReporter.track("5_upload_patch");
            // From here the bar follows PATCH_UPLOADING events, so the timer is stopped.
            SubscriptionUtil.cancelSubscription(progressSubscription);
        } else if (step == DomainDiffEvent.Step.PATCH_UPLOADING) {
            // Upload progress is offset by 45. At 99 or above, the extra progress beyond 45 is
            // spread over the last point; e.g. progress 54 gives 99 + 9/55, about 99.16, and
            // progress 100 gives exactly 100.
            final int i = event.progress + 45;
            if (i >= 99) {
                updateProgressValue(99 + (event.progress - 45) * 1.0f / 55);
            } else {
                // Below 99 a fractional offset is added; e.g. progress 10 gives i = 55, and 10 % 7
                // = 3 adds 0.4 for 55.4.
                updateProgressValue(i + progressSteps[event.progress % progressSteps.length]);
            }
            updateProgressValue(i < 99 ? i : 99);

        } else if (step == DomainDiffEvent.Step.END_PATCH_UPLOAD) {
            StatReporter.track("6_upload_patch_end");
        } else if (step == DomainDiffEvent.Step.END_NOT_ZIP_NEWEST) {
            StatReporter.track("7_end");
        } else if (step == DomainDiffEvent.Step.END_DIFF) {
            updateProgressValue(100);
        } else if (step == DomainDiffEvent.Step.END_DIFF_NOTHING) {
            // When there is nothing to upload, a timer started with 45, 100 and 600 drives the bar
            // instead of upload events.
            startProgressTimer(45, 100, 600, null);
        }
    }

    private void showUploadError(Throwable e) {
        showToast("同步地图失败!");
        progressText.setText(R.string.domain_upload_error_txt);
        progressText.setClickable(true);
        // The failed Throwable is captured so the retry can hand it back to DomainService.retry.
        progressText.setOnClickListener(v -> onRetryClick(e, v));
    }

    void onRetryClick(Throwable e, View v) {
        DomainService.getInstance().retry(e)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiffEvent, this::onDiffError);
        // Clickability is turned off right after subscribing, so one tap starts one retry until
        // the next error enables it again.
        progressText.setClickable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only finishes once the bar reads exactly 100, which updateProgressValue sets
            // when currentProgress reaches 100.
            if (progressBar.getProgress() == 100) {
                finish();
            } else {
                showToast("地图同步中，暂时无法退出!");
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startProgressTimer(int from, int to, long step, rx.functions.Action0 onComplete) {
        // Cancels any running timer first, so two timers never write progress at once.
        SubscriptionUtil.cancelSubscription(progressSubscription);
        progressSubscription = SubscriptionUtil.interval(from, to, step)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgressStep, e -> { }, () -> finishProgressTimer(onComplete));
    }

    void updateProgressStep(Integer integer) {
        updateProgressValue(integer + progressSteps[integer % progressSteps.length]);
    }

    void finishProgressTimer(rx.functions.Action0 onComplete) {
        SubscriptionUtil.cancelSubscription(progressSubscription);
        if (onComplete != null) {
            onComplete.call();
        }
    }

    private void updateProgressValue(float progress) {
        // currentProgress only rises: a lower value leaves it unchanged but still redraws the text
        // and bar with the current value.
        if (currentProgress <= progress) {
            currentProgress = progress;
        }
        // At 100 or more the confirm button appears and the close button, hint and description are
        // hidden.
        if (currentProgress >= 100) {
            showCompleteState();
            progressText.setText("同步数据完成。");
            progressBar.setProgress((int) currentProgress);
        } else {
            // The text shows one decimal place, while the bar gets the value truncated to an int.
            progressText.setText(String.format(Locale.getDefault(), "当前进度:%.1f%%", currentProgress));
            progressBar.setProgress((int) currentProgress);
        }
    }

    private void initCloseButton() {
        closeButton.setOnClickListener(this::onCloseClick);
    }

    void onCloseClick(View view) {
        // The positive action calls onExitConfirmed. Dismissing the dialog another way leaves the
        // sync running.
        new DialogBuilder(this).setStyle(0)
                .setTitle(getString(R.string.warning_base))
                .setMessage("强制退出同步会导致本次游戏进度丢失，您确定要退出？")
                .setPositiveText(getString(R.string.exit_base))
                .setPositiveListener(this::onExitConfirmed)
                .show();
    }

    void onExitConfirmed() {
        cancelRequested = true;
        SubscriptionUtil.cancelSubscription(progressSubscription);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Shared sync state is cleared only when the user deliberately left or confirmed
        // completion, not when the activity is destroyed for other reasons.
        if (cancelRequested) {
            DomainSyncState.getInstance().clear();
        }
        SubscriptionUtil.cancelSubscription(progressSubscription);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving currentProgress lets a recreated activity restore it as the floor, so redrawn
        // progress does not drop back.
        outState.putFloat("progress", currentProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentProgress = savedInstanceState.getFloat("progress");
    }

    private void showToast(String msg) {
        ToastUtils.show(R.layout.upload_patch_toast, R.id.toast_msg_tv, msg, 2000);
    }

    private void showCompleteState() {
        confirmButton.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }
}
