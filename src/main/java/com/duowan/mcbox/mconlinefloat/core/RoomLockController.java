/*
 * Asks the float service to lock or open the room and reports the outcome only as a posted
 * LockResultEvent, never as a return value. The singleton holds no state: each call reads the IPC
 * client and the current user afresh. Listeners wait for the event, which carries the service's
 * code or "-1".
 */
package com.duowan.mcbox.mconlinefloat.core;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.event.LockResultEvent;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.List;

/**
 * Locks the room (no one new may join; those in it may come back) or opens it, through the float
 * service; the answer comes as a LockResultEvent.
 */
public class RoomLockController {

    private static final RoomLockController INSTANCE = new RoomLockController();

    public static RoomLockController getInstance() {
        return INSTANCE;
    }

    /** lock 1 locks room gameId, 0 opens it; players are those in the room now. */
    public void setRoomLock(int gameId, int lock, List<GamePlayerInfo> players) {
        IFloatService service = FloatConfig.getIpcClient();
        // With no IPC client the request never leaves the process, but listeners still get an
        // answer, "-1", so nothing waiting on the event is left hanging.
        if (service == null) {
            EventBusHelper.post(new LockResultEvent("-1"));
            return;
        }
        // The host is the user id cast to int; without user info, 0 is sent.
        int host = GameContext.userInfo == null ? 0 : (int) GameContext.userInfo.getUserId();
        // Success and failure both end in the same event type, so a subscriber tells them apart
        // only by the code string.
        service.lockGame(lock, host, "",
                rsp -> EventBusHelper.post(new LockResultEvent(String.valueOf(rsp.code))),
                (code, msg) -> EventBusHelper.post(new LockResultEvent(String.valueOf(code))));
    }
}
