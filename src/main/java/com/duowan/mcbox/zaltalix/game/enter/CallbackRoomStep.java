/*
 * Chain step that, when run, reports a false result to the supplied join callback; it calls
 * neither next nor cancel itself.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import com.duowan.mcbox.mconline.support.GameJoiner.JoinResultCallback;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;

public class CallbackRoomStep extends RoomStep {

    private JoinResultCallback callback;

    public CallbackRoomStep(BaseActivity activity, GameInfo gameInfo, JoinResultCallback callback){
        super(activity, gameInfo);
        this.callback = callback;
    }
    @Override
    public void execute() {

        // The callback is optional, so a null one makes execute do nothing.
        if(callback != null){
            callback.onResult(false);
        }
    }
}
