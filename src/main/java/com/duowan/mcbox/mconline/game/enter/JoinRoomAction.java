/*
 * Asks the server whether the chosen game can be joined with the local full version string, then
 * either continues the chain or stops it. The status callback checks five conditions in a fixed
 * order: host in room, host in game, not kicked, room not full, version match. The first failure
 * calls abort() and shows a matching toast, and only a game passing all five calls next(). A
 * version mismatch opens a dialog instead, whose buttons open the download screen or, from the
 * main activity, post a version-switch event.
 */
package com.duowan.mcbox.mconline.game.enter;

import android.content.Context;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.state.SelectMyVersionEvent;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.RoomStep;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.NetworkUtil;

/**
 * Chain of Responsibility - step for joining a room.
 */
public class JoinRoomAction extends RoomStep {
    private Context context=null;
    public JoinRoomAction(BaseActivity activity, GameInfo gameInfo) {
        super(activity, gameInfo);
        this.context = activity;
    }

    @Override
    public void execute() {
        String mcver = LaunchHelper.getFullVersionString();
        // The request is handed to subscribe(), and its outcome arrives only through the callback
        // below, not as a return value.
        subscribe(ConnectManager.checkGameAvailability(this.gameInfo.getId(), mcver, new NetLogicApi.GameStatusCallback() {
            @Override
            public void onError(String error) {
                // Any request error stops the chain with one generic failure toast.
                Toast.makeText(context, R.string.join_room_fail_tip, Toast.LENGTH_SHORT).show();
				abort();
            }

            @Override
            public void onGameStatus(boolean hostInGame, boolean hostInRoom, boolean kicked, boolean full, boolean isGameVerMatch) {
                // When several flags fail at once, only the first in this order is reported; for
                // example, host offline and room full shows only the offline message.
                if (!hostInRoom) {
					abort();
					Toast.makeText(context, R.string.host_outline_tip, Toast.LENGTH_SHORT).show();
                } else {
                    if (!hostInGame) {
						abort();
                        Toast.makeText(context, R.string.host_not_enter_game_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        if (kicked) {
							abort();
                            Toast.makeText(context, R.string.kick_out_enter_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            if (full) {
								abort();
                                Toast.makeText(context, R.string.full_room_tip, Toast.LENGTH_SHORT).show();
                            } else {
                                if (!isGameVerMatch) {
									// abort() runs before the dialog appears, so the chain stays
									// stopped whichever button the user later picks.
									abort();
                                	showVersionMismatchDialog();
                                } else {
									next();
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * 显示版本不一致的提醒弹窗
     */
	private void showVersionMismatchDialog(){
		// Both versions pass through the same formatter so the message compares them in one
		// format.
		String localGameVer = NetworkUtil.formatVersion(LaunchHelper.getMcVersion());
        String hostGameVer = NetworkUtil.formatVersion(this.gameInfo.getGameVer());
        String gameVertMsg = String.format(this.context.getString(R.string.mc_ver_diff_tip_1),localGameVer,hostGameVer);

        String cancelBtnName = "";
		final boolean toMyVersion;
		// Exact class-name equality means only a MainActivity instance itself, not a subclass,
		// gets the switch-to-my-version cancel button. toMyVersion is final so the cancel lambda
		// can capture it.
		if(this.context.getClass().getName().equals(MainActivity.class.getName())){
			toMyVersion = true;
			cancelBtnName = this.context.getString(R.string.switch_to_my_gamevert);
		}else{
			toMyVersion = false;
			cancelBtnName = this.context.getString(R.string.cancel_text);
		}

		new MessageDialog(this.context).setMode(0)
		.setTitle(this.context.getString(R.string.version_warning_tip))
		.setMsg(gameVertMsg)
		.setOkText(this.context.getString(R.string.switch_version_tip_txt))
		.setCancelText(cancelBtnName)
		.setOkListener(() -> leaveRoom())
		.setCancelListener(() -> requestVersionSwitch(toMyVersion))
		.show();
	}

	final void leaveRoom() {
		GameInstallCheckStep.launchDownloadActivity(context);
	}

	/**
	 * Uses no instance state; with false it does nothing, so cancel outside MainActivity just
	 * closes the dialog.
	 */
	static void requestVersionSwitch(boolean isToMyVersion) {
		if(isToMyVersion) {
			EventBusHelper.post(new SelectMyVersionEvent());
		}
	}
}
