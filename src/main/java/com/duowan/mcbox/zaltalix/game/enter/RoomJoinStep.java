/*
 * Chain step that probes the room's host before joining. A fast answer advances the chain and
 * resets the failure count shared in ConnectionHelper. A timeout or a slow answer goes to
 * handleJoinResult, which counts the failure and picks a dialog. The small listener classes send
 * the dialog buttons back into the static and package methods here, which report stats, reset the
 * count, and move or stop the chain.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.support.event.GameRefreshEvent;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.mconline.ui.slideMenu.SpeedActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.core.callback.ConnectionHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;

public class RoomJoinStep extends RoomStep {
    public RoomJoinStep(BaseActivity activity, GameInfo gameInfo) {
        super(activity, gameInfo);
    }

    /**
     * Slow-answer dialog: OK cancels via cancelOnDelay, the cancel button continues via
     * startMcOnDelay, and cancelling the dialog itself cancels the chain. The chain waits until
     * one of these happens.
     */
    private void showJoinFailedDialog(Context context, GameInfo gameInfo) {
        MessageDialog messageDlg = new MessageDialog(context);
        messageDlg.setMode(0)
                .setTitle(context.getString(R.string.reminder_tip))
                .setMsg(context.getString(R.string.join_room_may_failed))
                .setOkText(context.getString(R.string.go_to_select_other_room))
                .setCancelText(context.getString(R.string.go_on_tip))
                .setOkListener(CancelOnDelayAction.of(this))
                .setCancelListener(StartOnDelayAction.of(this))
                .setDialogCancelListener(JoinCancelListener.of(this))
                .show();
    }

    // 连续失败次数过多时提示检测网络
    private void handleJoinResult(Context context, GameInfo gameInfo, boolean isTimeout) {
        // The count is shared across joins and is reset only by a good answer, the speed test or
        // the dialog buttons, so failures on different rooms add up. With a maximum of 3, the
        // third failure in a row shows the network check instead of the timeout or failed dialog.
        ConnectionHelper.incrementCount();
        if (ConnectionHelper.getCount() >= OnlineConfig.getInstance().getMaxRoomPingFailureTimes()) {
            showNetCheckDialog(context);
        } else if (isTimeout) {
            showJoinTimeoutDialog(context);
        } else {
            showJoinFailedDialog(context, gameInfo);
        }
    }

    void onJoinCancelled(DialogInterface dialog){
        cancel();
    }

    private void showJoinTimeoutDialog(Context context) {
        MessageDialog messageDlg = new MessageDialog(context);
        messageDlg.setMode(1)
                .setMsg(context.getString(R.string.join_room_timeout))
                .setOkText(context.getString(R.string.go_to_select_other_room))
                .setOkListener(TimeoutLogAction.getInstance())
                .show();

        // The chain is cancelled as soon as the dialog shows; its OK button only logs a stat.
        this.cancel();
    }

    private void showNetCheckDialog(Context context) {
        MessageDialog messageDlg = new MessageDialog(context);
        messageDlg.setMode(0)
                .setTitle(context.getString(R.string.reminder_tip))
                .setMsg(context.getString(R.string.need_check_self_net_status))
                .setOkText(context.getString(R.string.go_to_measure_self_netflow))
                .setOkListener(SpeedTestAction.of(context))
                .setCancelListener(DelayPreventAction.getInstance())
                .show();

        // This also cancels at once; OK opens the speed test and the other button resets the
        // count, and neither resumes the chain.
        this.cancel();
    }

    static void openSpeedTest(Context context) {
        ConnectionHelper.resetCount();

        Intent intent = new Intent(context, SpeedActivity.class);
        context.startActivity(intent);
    }

    final void startMcOnDelay(){
        StatsReporter.reportPlayerJoinGame("1_3_long_delay_start_mc");
        // Continuing despite the delay clears the failure count before moving on.
        ConnectionHelper.resetCount();
        this.next();
    }

    final void cancelOnDelay(){
        StatsReporter.reportPlayerJoinGame("1_2_long_delay_prevent");
        this.cancel();
    }

    static void resetLinkTimer(){
        ConnectionHelper.resetCount();
    }

    static void logTimeoutPrevent(){
        StatsReporter.reportPlayerJoinGame("1_2_timeout_prevent");
    }

    @Override
    public void execute() {
        // The result of connect goes to subscribe, inherited from ChainStep; the callback receives
        // either a timeout (onResult) or a measured delay (onResultWithDelay).
        subscribe(ConnectionHelper.connect(gameInfo, 5000L, new ConnectionHelper.ConnectionCallback() {

            @Override
            public void onResult(int connectionType) {
                StatsReporter.reportPlayerJoinGame("1_1_light_error");
                // The showTimeout flag is set, and a GameRefreshEvent posted, only when the flag
                // changes, so repeated timeouts do not post the event again.
                if (!gameInfo.isShowTimeout()) {
                    gameInfo.setShowTimeout(true);
                    EventBusHelper.post(new GameRefreshEvent(true));
                }
                Logger.log(String.format("====> timeout, hasUdp = %b, type = %s",
                        !TextUtils.isEmpty(gameInfo.getUdpIp()),
                        connectionType == 1 ? "Pomelo" : "UDP"));
                handleJoinResult(activity, gameInfo, true);
            }

            @Override
            public void onResultWithDelay(int connectionType, long delay) {
                StatsReporter.reportPlayerJoinGame("1_0_light_ok");
                if (gameInfo.isShowTimeout()) {
                    gameInfo.setShowTimeout(false);
                    EventBusHelper.post(new GameRefreshEvent(true));
                }
                Logger.log(String.format("====> hostId = %d, hasUdp = %b, type = %s, delay = %d",
                        gameInfo.getCreatorId(),
                        !TextUtils.isEmpty(gameInfo.getUdpIp()),
                        connectionType == 1 ? "Pomelo" : "UDP",
                        delay));

                // Type 1 is logged as Pomelo, and the UDP address is then cleared from gameInfo,
                // so later users of this GameInfo see no UDP route.
                if (connectionType == 1) {
                    gameInfo.setUdpIp(null);
                    gameInfo.setUdpPort(0);
                }

                // Only a delay above the configured threshold counts as a non-timeout failure.
                // With a threshold of 300, a delay of 450 leads to the failed dialog or the
                // network check, while a delay of exactly 300 resets the count and calls next.
                if (delay > OnlineConfig.getInstance().getRoomPingFailureThreshold()) {
                    handleJoinResult(activity, gameInfo, false);
                } else {
                    ConnectionHelper.resetCount();
                    next();
                }
            }
        }));
    }
}
