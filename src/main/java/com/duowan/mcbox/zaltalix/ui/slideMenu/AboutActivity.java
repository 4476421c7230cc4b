/*
 * Shows the app version and channel and lets the user ask for an update check by tapping a text
 * view. checkForUpdate routes the update library's result to handleUpdateResult, which either
 * shows the library's update dialog or a toast for the latest version, no wifi, a timeout, or any
 * other status.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Activity for About information
 */
public class AboutActivity extends BaseActivity {
    private Button backButton = null;
    private TextView versionTextView = null;
    private TextView manualCheckUpdateView;

    private TextView titleTextView;

    /**
     * Only an available update opens a dialog; every other status, including unknown ones through
     * default, ends in a short toast.
     */
    final void handleUpdateResult(int updateStatus, final UpdateResponse updateInfo) {
        switch (updateStatus) {
            case UpdateStatus.Yes: {
                UmengUpdateAgent.showUpdateDialog(this, updateInfo);
            }
            break;
            case UpdateStatus.No: {
                Toast.makeText(this,
                        R.string.umeng_update_latest_version_tip,
                        Toast.LENGTH_SHORT).show();
            }
            break;
            case UpdateStatus.NoneWifi: {
                Toast.makeText(this, R.string.umeng_update_no_wifi_tip,
                        Toast.LENGTH_SHORT).show();
            }
            break;
            case UpdateStatus.Timeout: {
                Toast.makeText(this,
                        R.string.umeng_update_connect_timeout_tip,
                        Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                Toast.makeText(this, R.string.umeng_update_default_tip, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void closeActivity(View target) {
        finish();
    }

    private void checkForUpdate(View target) {
        // Auto popup is turned off and the listener set before forceUpdate, so the result reaches
        // handleUpdateResult instead of a built-in dialog.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(this::handleUpdateResult);
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setDialogListener(null);
    }

    private void registerPush() {
        backButton = (Button) findViewById(R.id.back_btn);
        versionTextView = (TextView) findViewById(R.id.version_txt);
        manualCheckUpdateView = (TextView) findViewById(R.id.manual_check_update);
        manualCheckUpdateView.setOnClickListener(this::checkForUpdate);
        titleTextView = (TextView) findViewById(R.id.title_textview);
        String versionName = NetworkUtil.getVersionName(this);
        String channelName = NetworkUtil.getChannelName(this);
        // For version name 2.1 and channel name store the label reads v2.1-store.
        versionTextView.setText("v" + versionName + "-" + channelName);
        backButton.setOnClickListener(this::closeActivity);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);
        registerPush();
    }
}
