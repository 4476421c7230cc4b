/*
 * Chain step that stops the join with a toast when the room is inactive or full, and otherwise
 * advances.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.widget.Toast;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;

public class RoomStateCheckStep extends RoomStep {

    public RoomStateCheckStep(BaseActivity activity, GameInfo gameInfo) {
        super(activity, gameInfo);
    }

    private boolean checkRoomJoinable(GameInfo gameInfo) {
        // Activity is checked before fullness, so an inactive room shows only the missing-room
        // toast.
        boolean isJoinable = false;
        if (!gameInfo.isActive()) { // 房间是否被删除
            Toast.makeText(activity, R.string.game_room_not_exit, Toast.LENGTH_SHORT).show();
        } else if (gameInfo.getCurPlayers() >= gameInfo.getMaxPlayers()) {
            Toast.makeText(activity, R.string.full_room_tip, Toast.LENGTH_SHORT).show();
        } else {
            isJoinable = true;
        }
        return isJoinable;
    }

    @Override
    public void execute() {
        if (checkRoomJoinable(gameInfo)) {
            this.next();
        } else {
            this.cancel();
        }
    }
}
