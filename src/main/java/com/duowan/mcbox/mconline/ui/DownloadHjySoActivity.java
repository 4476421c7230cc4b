/*
 * Shows the progress of HjySoLoaderManager.downloadZipSo and closes itself once the manager
 * reports COMPLETE. onCreate binds the views, registers one Action3 listener with the manager
 * singleton, starts the download, then checks whether the manager already reports COMPLETE. The
 * listener receives a status with two Long values: a progress count and total, or an error code in
 * the first value. ERROR shows a toast and a retry button, PROGRESS rewrites a percentage and
 * COMPLETE finishes the activity. The listener instance is kept in a field so that onDestroy can
 * unregister that same object.
 */
package com.duowan.mcbox.mconline.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.hjyun.HjySoLoaderManager;
import com.duowan.mconline.core.hjyun.HjySoLoaderManager.DLStatus;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.concurrent.TimeUnit;

public class DownloadHjySoActivity extends BaseActivity {
    TextView lookAroundText = null;
    TextView progressText = null;
    Button retryButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_hjy_so);
        initViews();
        // initViews must run first, because the listener, the click handlers and checkCompleted
        // all write to the views it looks up.
        registerAndStartDownload();
        // If the manager already reports COMPLETE, the screen shows 100% and closes after one
        // second without waiting for a callback.
        checkCompleted();
    }

    /**
     * Holds the exact listener object that was registered, because a new this::onDownloadStatus
     * reference would be a different object and could not be removed.
     */
    private rx.functions.Action3<HjySoLoaderManager.DLStatus, Long, Long> downloadListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadListener != null) {
            // Unregisters from the singleton so it stops calling into this activity's views after
            // destroy, and nulls the field so the guard in registerAndStartDownload would register
            // again.
            HjySoLoaderManager.getInstance().removeDownloadListener(downloadListener);
            downloadListener = null;
        }
    }

    private void initViews() {
        lookAroundText = (TextView) findViewById(R.id.look_around_tv);
        progressText = (TextView) findViewById(R.id.download_so_tv);
        progressText.setText(getString(R.string.download_so_progress_format, 0));
        retryButton = (Button) findViewById(R.id.retry_download_btn);
    }

    private void checkCompleted() {
        if (HjySoLoaderManager.getInstance().getDownloadStatus() == DLStatus.COMPLETE) {
            progressText.setText(getString(R.string.download_so_progress_format, 100));
            // The timer emits a single value after one second; finishAfterDelay ignores the value
            // and closes the activity.
            rx.Observable.timer(1L, TimeUnit.SECONDS).subscribe(this::finishAfterDelay, Throwable::printStackTrace);
        }
    }

    void finishAfterDelay(Long s) {
        finish();
    }

    private void registerAndStartDownload() {
        // Guard so the manager never holds two listeners from this activity, even if this method
        // runs again.
        if (downloadListener == null) {
            downloadListener = this::onDownloadStatus;
            HjySoLoaderManager.getInstance().addDownLoadListener(downloadListener);
        }
        HjySoLoaderManager.getInstance().downloadZipSo();

        lookAroundText.setOnClickListener(this::onBackClick);

        retryButton.setOnClickListener(this::onRetryClick);
    }

    void onDownloadStatus(DLStatus status, Long value, Long total) {
        if (status == DLStatus.ERROR) {
            // For ERROR the first value carries an error code, not a byte count: -1 selects the
            // generic retry tip, and any other code is appended to the error tip text.
            long error = value;
            if (error == -1) {
                ToastUtils.showRes(R.string.download_hjyso_failure_retry_tip);
            } else {
                ToastUtils.showLong(getString(R.string.download_hjyso_error_tip) + error);
            }
            retryButton.setVisibility(View.VISIBLE);
            progressText.setText(R.string.download_hjyso_failure_tip);
        } else if (status == DLStatus.PROGRESS) {
            // Float math avoids integer division truncating to zero, e.g. value 512 and total 2048
            // give 0.25 * 100 = 25, which is shown as 25 percent.
            int progress = (int) ((value * 1.0f) / total * 100);
            String progressStr = getString(R.string.download_so_progress_format, progress);
            progressText.setText(progressStr);
        } else if (status == DLStatus.COMPLETE) {
            progressText.setText(getString(R.string.download_so_progress_format, 100));
            ToastUtils.showRes(R.string.download_hjyso_completed_tip);
            finish();
        }
    }

    void onBackClick(View v) {
        finish();
    }

    void onRetryClick(View v) {
        HjySoLoaderManager.getInstance().downloadZipSo();
        // The button stays hidden until the next ERROR callback shows it again, so a retry can't
        // be started twice from the same failure.
        retryButton.setVisibility(View.GONE);
    }
}
