/*
 * Attaches a floating logo and a floating menu to an Activity and connects them to a bound float
 * service. The constructor builds both views with one shared click listener, empties the
 * friend-request registry, starts the asynchronous bind and hooks game enter/leave handlers onto
 * PlayerCountListener. Only once the service connects does the rest of the wiring happen: the
 * remote callback is registered, CoreDispatcher handlers are added, the proxy is shared with
 * IpcBridge and the menu, and the user profile is copied into UserInfoHolder. Remote callbacks
 * arrive off the UI thread, so each one is turned into a Message that the Handler applies to the
 * views. release() undoes the registrations and unbinds.
 */
package com.duowan.mcbox.mconlinefloat.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.aidllibrary.RemoteListener;
import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mcbox.mconlinefloat.FloatLogoView;
import com.duowan.mcbox.mconlinefloat.FloatWindowController;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.model.FriendRequest;
import com.duowan.mcbox.mconlinefloat.manager.ToastUtils;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.zaltalix.core.model.MyPersonalInfo;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.EventStats;
import com.duowan.zaltalix.core.probe.ProcessMonitor;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Handler2;

public class FloatPanelController {

    /**
     * Host Activity. It is used for binding, dialogs and toasts, and the Handler ignores every
     * message while it is null.
     */
    private Activity activity = null;

    private FloatLogoView floatLogoView = null;
    private FloatWindowController floatMenuView = null;

    /**
     * Kept in a field so that the OK button's listener can dismiss this same dialog.
     */
    private AlertDialog kickDialog = null;

    /**
     * Stays null until onServiceConnected and is set back to null on disconnect. syncUserInfo,
     * registerAidlCallback and the "report" handler call it without a null check, so they must run
     * only while connected.
     */
    private ZaltaLixFloatInterface aidlService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The standard AIDL asInterface turns the raw binder into a typed proxy. Every step
            // below uses this field, so the assignment has to come first.
            aidlService = ZaltaLixFloatInterface.ZaltaLixFloatStub.asInterface(service);

            registerAidlCallback();
            registerEventListeners();

            // Publishing the proxy lets IpcBridge.reportEvent and sendToService actually send;
            // before this point they skip silently.
            IpcBridge.setService(aidlService);
            floatMenuView.setGameService(aidlService);
            syncUserInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Dropping the proxy does not clear the copy already given to IpcBridge or the menu.
            aidlService = null;
            // Logs the disconnect along with whether the process checked by ProcessMonitor is
            // still running.
            EventStats.logProcess("ipc_disconnected",
                    ProcessMonitor.isProcessRunning(AppContext.getPackageName2()));
        }
    };

    public FloatPanelController(Activity activity) {
        this.activity = activity;

        // Both views receive the same listener, which tells them apart by view id.
        floatLogoView = new FloatLogoView(activity, clickListener);
        floatMenuView = new FloatWindowController(activity, clickListener);

        // Emptying the process-wide registry keeps friend requests from an earlier controller out
        // of this panel.
        RequestRegistry.getInstance().clear();
        // Binding is asynchronous, so nothing after this line can use aidlService yet.
        bindFloatService();

        // Both handlers run inside the PlayerCountListener singleton. They toggle the logo through
        // the Handler, forward the event name and arguments to the service and post an EventBus
        // event. release() removes them again by the same names.
        PlayerCountListener.getInstance()
                .register(new Handler2("onGameEnter") {
                    @Override
                    public void handle(String[] s) {
                        handler.sendEmptyMessage(FLOAT_LOGO_ACTIVE);

                        IpcBridge.reportEvent(name, s);
                        EventBusHelper.post(new StoreEvents.GameEnterEvent());
                    }
                })
                .register(new Handler2("onGameLeave") {
                    @Override
                    public void handle(String[] s) {
                        handler.sendEmptyMessage(FLOAT_LOGO_HIDE);

                        IpcBridge.reportEvent(name, s);
                        EventBusHelper.post(new StoreEvents.GameLeaveEvent());
                    }
                });
    }

    /**
     * Records an incoming friend request once per relation id. If a pending request with that id
     * already exists, the method returns early and neither view is refreshed. For a new request,
     * the menu list is refreshed only while the menu is showing, and the logo tip is updated only
     * while the logo is visible.
     */
    private void onClaimerAdded(ClaimerInfo info) {
        if (!RequestRegistry.getInstance().hasPending(info.getRelationId())) {
            FriendRequest friendRequest = new FriendRequest();
            friendRequest.setRelationId(info.getRelationId());
            friendRequest.setPlayerName(info.getPlayerName());
            RequestRegistry.getInstance().addRequest(friendRequest);
        } else {
            return;
        }
        if (floatMenuView.isShowing()) {
            floatMenuView.refreshRequests();
        }
        if (floatLogoView.isLogoVisible()) {
            floatLogoView.updateLogoTip();
        }
    }

    private void bindFloatService() {
        Intent intent = new Intent(activity, McOnlineFloatService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the outcome is
        // reported later to serviceConnection.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Copies the remote profile and game config into the UserInfoHolder singleton. A
     * RemoteException is only printed. If getGameConfigParams is the call that throws, the id and
     * name fields have already been updated while the config keeps its old value.
     */
    private void syncUserInfo() {
        try {
            MyPersonalInfo personalInfo = aidlService.getPersonalInfo();
            UserInfoHolder infoHolder = UserInfoHolder.getInstance();

            infoHolder.setUserId(personalInfo.getUserId());
            infoHolder.setPlayerName(personalInfo.getPlayerName());
            infoHolder.setNickName(personalInfo.getNickName());
            infoHolder.setAvatarUrl(personalInfo.getAvatarUrl());
            infoHolder.setConfig(aidlService.getGameConfigParams());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes clicks by comparing view ids against R.drawable.float_logo and
     * R.layout.main_float_layout, so the views have to carry those values as ids. A logo click
     * swaps the logo for the menu, a click on the menu layout swaps back, and any other id is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.drawable.float_logo) {
                floatLogoView.hideLogo();
                floatMenuView.show();
            } else if (id == R.layout.main_float_layout) {
                floatLogoView.showLogo();
                floatMenuView.hide();
            }
        }
    };


    /**
     * Shows a modal notice that cannot be dismissed by back or an outside touch. Its only exit is
     * the OK button, which also finishes the Activity.
     */
    private void showKickedDialog() {
        if (activity != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.be_kicked_tip_layer, null);

            kickDialog = new AlertDialog.Builder(activity).create();
            // show() is called before setContentView so that the dialog window exists. The
            // inflated layout then replaces the default AlertDialog content.
            kickDialog.show();
            kickDialog.setCancelable(false);
            kickDialog.setCanceledOnTouchOutside(false);
            kickDialog.getWindow().setContentView(view);

            TextView okBtn = (TextView) view.findViewById(R.id.confirm_text_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickDialog.dismiss();
                    activity.finish();
                }
            });
        }
    }

    /**
     * Message codes for the Handler below. Each remote callback posts exactly one of them.
     */
    private static final int FLOAT_KICKED = 0x0001;
    private static final int FLOAT_RETRY = 0x0002;
    private static final int FLOAT_CANCEL = 0x0003;
    private static final int FLOAT_CLOSE = 0x0004;
    private static final int FLOAT_LOGO_ACTIVE = 0x0005;
    private static final int FLOAT_LOGO_HIDE = 0x0006;
    private static final int FLOAT_REQ_FRIEND_RESULT = 0x0007;
    private static final int FLOAT_DISMISS_FRIEND_REQ = 0x0009;
    private static final int FLOAT_DO_FRIEND_APPLIY = 0x000A;
    private static final int FLOAT_FRIEND_QUERYED = 0x000B;
    private static final int FLOAT_FRIEND_LOAD = 0x000C;
    private static final int FLOAT_INVITE_RESULT = 0x000D;

    /**
     * Built while the controller is constructed, so it is bound to the looper of the constructing
     * thread. All view updates from remote callbacks and game events run here instead of on binder
     * threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activity != null) {
                switch (msg.what) {
                    case FLOAT_KICKED:
                        showKickedDialog();
                        break;

                    // RETRY and CANCEL come from onRetry and onCancel. They set the menu's
                    // connected flag to false and true respectively.
                    case FLOAT_RETRY:
                        floatMenuView.setConnected(false);
                        break;

                    case FLOAT_CANCEL:
                        floatMenuView.setConnected(true);
                        break;

                    case FLOAT_CLOSE:
                        ToastUtils.showToast(activity, R.string.host_out_tip);
                        break;

                    case FLOAT_LOGO_ACTIVE:
                        floatLogoView.showLogo();
                        break;

                    // Leaving a game hides the menu as well as the logo, so neither stays on
                    // screen.
                    case FLOAT_LOGO_HIDE:
                        floatLogoView.hideLogo();
                        floatMenuView.hide();
                        break;
                    case FLOAT_REQ_FRIEND_RESULT: {
                        // obj holds the Integer boxed in onErrorCode. A 0 shows the success tip,
                        // 1102 and 1103 pick the two ceiling tips, and any other code shows the
                        // generic failure tip.
                        int errorCode = (int) msg.obj;
                        if (errorCode == 0) {
                            ToastUtils.showToast(activity, R.string.friend_req_success_tip);
                        } else if (errorCode == 1102) {
                            ToastUtils.showToast(activity, R.string.friend_applied_ceiling_other_tip);
                        } else if (errorCode == 1103) {
                            ToastUtils.showToast(activity, R.string.friend_applied_ceiling_self_tip);
                        } else {
                            ToastUtils.showToast(activity, R.string.friend_req_fail_tip);
                        }
                        break;
                    }

                    case FLOAT_DISMISS_FRIEND_REQ:
                        // Posted by onClaimerChanged; onClaimerAdded then does the duplicate check
                        // and the refresh on this thread.
                        ClaimerInfo claimerInfo = (ClaimerInfo) msg.obj;
                        onClaimerAdded(claimerInfo);
                        break;

                    case FLOAT_DO_FRIEND_APPLIY: {
                        // obj is the isSuccess flag from onStatusUpdated. By the time this runs,
                        // the registry has already been updated on the binder thread.
                        boolean bool = (Boolean) msg.obj;
                        if (bool) {
                            if (floatMenuView.isShowing()) {
                                floatMenuView.refreshRequests();
                            }
                        } else {
                            Toast.makeText(activity, R.string.do_friend_apply_fail_tip, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }

                    case FLOAT_FRIEND_QUERYED: {
                        // Query and list results arriving while the menu is hidden are dropped,
                        // not queued.
                        if (floatMenuView.isShowing()) {
                            floatMenuView.updateFriendStatus((QueryIsMyFriendRsp) msg.obj);
                        }
                        break;
                    }

                    case FLOAT_FRIEND_LOAD: {
                        if (floatMenuView.isShowing()) {
                            floatMenuView.showFriends((FriendListInfo) msg.obj);
                        }
                        break;
                    }

                    case FLOAT_INVITE_RESULT:
                        // obj is the int passed to onResult. Codes 500, 200, 1100 and 1101 each
                        // show their own toast, and any other value shows nothing.
                        int errorCode = (int) msg.obj;
                        if (errorCode == 500) {
                            ToastUtils.showToast(activity, R.string.invite_friend_fail);
                        } else if (errorCode == 200) {
                            ToastUtils.showToast(activity, R.string.invite_friend_success);
                        } else if (errorCode == 1100) {
                            ToastUtils.showToast(activity, R.string.player_out_line);
                        } else if (errorCode == 1101) {
                            ToastUtils.showToast(activity, R.string.player_has_enter_game);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Adds two CoreDispatcher handlers, called from onServiceConnected. "onEvent" re-dispatches
     * its arguments through PlayerCountListener, and if that throws anything, sends the raw
     * arguments to the service instead. "report" passes its arguments to setFloatLabels, which
     * needs aidlService to be non-null. release() removes both by name.
     */
    private void registerEventListeners() {
        CoreDispatcher.getInstance()
                .register(new Handler2("onEvent", 1) {
                    @Override
                    public void onRemoved() {}

                    @Override
                    public void handle(String[] s) {
                        try {
                            PlayerCountListener.getInstance().dispatch(s);
                        } catch (Exception e) {
                            IpcBridge.sendToService(s);
                        }
                    }
                })
                .register(new Handler2("report", 1) {
                @Override
                public void onRemoved() {}

                @Override
                public void handle(String[] s) {
                    try {
                        aidlService.setFloatLabels(s);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
        });
    }

    /**
     * Remote listener invoked on binder threads. Except for the registry update in
     * onStatusUpdated, each method only wraps its data in a Message for the Handler and touches no
     * views.
     */
    private RemoteListener.Stub aidlCallback = new RemoteListener.Stub() {
        @Override
        public void onAppliedListLoaded(boolean isSuccess, AppliedListInfo result) throws RemoteException {

        }

        @Override
        public void onFriendListLoaded(boolean isSuccess, FriendListInfo result) throws RemoteException {
            // Forwarded whether or not isSuccess is true.
            Message message = new Message();
            message.what = FLOAT_FRIEND_LOAD;
            message.obj = result;
            handler.sendMessage(message);
        }

        @Override
        public void onFriendQueried(boolean isSuccess, QueryIsMyFriendRsp result) throws RemoteException {
            // Failed friend queries post nothing, so the menu's friend status stays as it was.
            if (isSuccess) {
                Message message = new Message();
                message.what = FLOAT_FRIEND_QUERYED;
                message.obj = result;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onResult(boolean isSuccess, int firendUserId) throws RemoteException {
            Message message = new Message();
            message.what = FLOAT_INVITE_RESULT;
            // The int argument is passed through as the code that FLOAT_INVITE_RESULT switches on.
            message.obj = firendUserId;
            handler.sendMessage(message);
        }

        @Override
        public void onStarted() throws RemoteException {
            // onStarted is what brings up the kicked dialog, which ends the Activity once
            // confirmed.
            handler.sendEmptyMessage(FLOAT_KICKED);
        }

        @Override
        public void onErrorCode(int errorCode) throws RemoteException {
            Message message = new Message();
            message.what = FLOAT_REQ_FRIEND_RESULT;
            message.obj = errorCode;
            handler.sendMessage(message);
        }

        @Override
        public void onClaimerChanged(ClaimerInfo info) throws RemoteException {
            Message message = new Message();
            message.what = FLOAT_DISMISS_FRIEND_REQ;
            message.obj = info;
            handler.sendMessage(message);
        }

        @Override
        public void onRetry() throws RemoteException {
            handler.sendEmptyMessage(FLOAT_RETRY);
        }

        @Override
        public void onCancel() throws RemoteException {
            handler.sendEmptyMessage(FLOAT_CANCEL);
        }

        @Override
        public void onClose() throws RemoteException {
            handler.sendEmptyMessage(FLOAT_CLOSE);
        }

        @Override
        public void onStateChanged(boolean isGameFloat) throws RemoteException {
            // Only a true value posts anything; false leaves the logo as it is.
            if (isGameFloat) {
                handler.sendEmptyMessage(FLOAT_LOGO_ACTIVE);
            }
        }

        @Override
        public void onStatusUpdated(boolean isSuccess, int playerId, int state) throws RemoteException {
            // The registry is updated before the message is posted, so the refresh in
            // FLOAT_DO_FRIEND_APPLIY already sees the new state. The registry's synchronized
            // methods make this call from the binder thread acceptable.
            if (isSuccess) {
                RequestRegistry.getInstance().completeRequest(playerId, state);
            }
            Message message = new Message();
            message.what = FLOAT_DO_FRIEND_APPLIY;
            message.obj = isSuccess;
            handler.sendMessage(message);
        }
    };

    private void registerAidlCallback() {
        try {
            // Without this registration none of aidlCallback's methods are invoked, so the panel
            // receives no remote updates.
            aidlService.registerFloatCallback(aidlCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This removes the dispatcher handlers, releases the views and unbinds the service.
     */
    public void release() {
        // Uses the same names given at registration. The chained calls rely on unregister
        // returning the dispatcher.
        PlayerCountListener.getInstance().unregister("onGameEnter").unregister("onGameLeave");
        CoreDispatcher.getInstance().unregister("onEvent").unregister("report");
        floatLogoView.releaseLogo();
        floatMenuView.detach();
        activity.unbindService(serviceConnection);
    }

}
