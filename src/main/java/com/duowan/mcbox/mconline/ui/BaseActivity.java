/*
 * Base screen that connects to the server and tracks itself as the current activity while in
 * front, and shows incoming friend game invites in a popup. onResume registers the invite listener
 * and shows any queued invite. onPause cancels that listener, hides the popup and clears the
 * `resumed` flag. Subclasses hand RxJava subscriptions to `addSubscription`, and onDestroy cancels
 * them together, unregisters the EventBus and dismisses the loading dialog.
 */
package com.duowan.mcbox.mconline.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.duowan.mcbox.mconline.ui.popup.InvitePopup;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.FriendInvitedPushInfo;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.util.ActivityTracker;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds every subscription passed to addSubscription; onDestroy cancels all of them at once.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Handle returned by addGameInviteListener in onResume and handed to cancelRequest in onPause;
     * stays 0 until the first resume.
     */
    private int pushHandle = 0;
    /**
     * Created on the first invite and then reused, so later invites queue into the same popup.
     */
    private InvitePopup friendInviteDialog = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Gates showing the invite popup; invites that arrive while paused are queued and shown on the
     * next resume.
     */
    private boolean resumed = true;

    private void showFriendInvite(FriendInvitedPushInfo game) {
        if (friendInviteDialog == null) {
            friendInviteDialog = new InvitePopup(this);
        }
        friendInviteDialog.addInvite(game);
        refreshInviteDialog();
    }

    private void registerPush() {
        // Runs on every onResume, storing a new handle; onPause cancels the previous one, so only
        // one listener is active while in front.
        pushHandle = NetLogicApi.addGameInviteListener(new NetLogicApi.GameInviteListener() {
            @Override
            public void onGameInvite(FriendInvitedPushInfo game) {
                showFriendInvite(game);
            }
        });
    }

    /**
     * Sets auto-show each time, but only starts showNext when nothing is showing and the activity
     * is resumed.
     */
    private void refreshInviteDialog() {
        if (friendInviteDialog != null) {
            friendInviteDialog.setAutoShow(true);
            if (!friendInviteDialog.isShowing() && resumed) {
                friendInviteDialog.showNext();
            }

        }
    }

    /**
     * The loading dialog shown over this screen; BaseActivity dismisses it on destroy.
     */
    public LoadingDialog getLoadingDialog() {
        // Created lazily and cached, so repeated calls return the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    public LoadingDialog getProgressDialog() {
        return getLoadingDialog();
    }

    public void addSubscription(Subscription subscription) {
        // Null subscriptions are ignored so callers can pass a query result directly.
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before refreshInviteDialog below so invites queued during the pause can be shown.
        resumed = true;
        StatReporter.onResume2(this);
        ConnectManager.getInstance().connectToServer();

        registerPush();
        refreshInviteDialog();
        ActivityTracker.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        StatReporter.onPause2(this);
        // Clears the tracker only if this activity is still the current one, so a newer screen
        // that already resumed keeps its entry.
        ActivityTracker.clearIfCurrent(this);
        NetLogicApi.cancelRequest(pushHandle);
        if (friendInviteDialog != null) {
            friendInviteDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtil.cancelSubscription(subscriptions);
        EventBusHelper.unregister(this);

        if (friendInviteDialog != null) {
            friendInviteDialog.hide();
        }
        // Static dismiss, not the cached instance from getLoadingDialog.
        LoadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false without passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }
}
