package com.duowan.zaltalix.core.state;

import android.text.TextUtils;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.zaltalix.util.AppContext;
import com.umeng.analytics.MobclickAgent;

public class GameState {

    /**
     * Shared, mutable game state for the whole process; every access goes through these static
     * fields.
     */
    private static GameInfo info = new GameInfo();

    public static GameInfo getInfo() {
        return info;
    }

    public static void setGameId(int gameId) {
        info.setId(gameId);
        // A game id of zero or below is still stored, but an error report is also sent.
        if (gameId <= 0) {
            MobclickAgent.reportError(AppContext.getApplication(), new Exception());
        }
    }

    public static void update(int gameId, int ups, int errcnt) {
        info.setUps(ups);
        info.setErrcnt(errcnt);
        info.setId(gameId);
    }

    public static void setInfo(GameInfo info) {
        // Assertions are normally off on Android, so a null can still get through and break
        // getInfo() callers.
        assert info != null;
        GameState.info = info;
    }

    public static GameConfigParams config = null;

    public static int retryCount = 0;

    public static WorldItem world;

    public static boolean isUdpReachable() {
        // Both an address and a non-zero port are needed to count as reachable.
        return !TextUtils.isEmpty(info.getUdpIp()) && info.getUdpPort() != 0;
    }
}
