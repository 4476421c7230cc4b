/*
 * Builds and submits the end-of-game result report. setStartTime must be called when the game
 * begins, because reportResult reads the stored start time. reportResult maps each player's stats
 * to uid, kills and best combo, then wraps that list with start and end times and type 17. It
 * serializes the result with Gson and passes the JSON to FloatConfig.reportGameResult.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.google.gson.Gson;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.functions.Func1;

public class AssassinReporter {
    /**
     * Static, so one start time is shared by every report until it is set again. Before the first
     * set it is 0.
     */
    private static long startTime;

    public static void setStartTime(long startTime) {
        AssassinReporter.startTime = startTime;
    }

    public static void reportResult(List<AssassinPlayerStats> playerStats){
        // Maps synchronously. toBlocking().last() returns the single collected list, which is
        // empty when playerStats is empty.
        List<PlayerBean> data = Observable.from(playerStats).map(PlayerBeanMapper.create()).toList().toBlocking().last();
        GameResultBean resultBean = new GameResultBean();
        resultBean.start = startTime;
        // End time is the moment the report is built, in milliseconds since the epoch.
        resultBean.end = System.currentTimeMillis();
        resultBean.type = 17;
        resultBean.data = data;
        String resultData = new Gson().toJson(resultBean);
        FloatConfig.reportGameResult(resultData);
    }

    @Keep
    @KeepClassMembers
    static class GameResultBean {
        long start;
        long end;
        int type;
        List<PlayerBean> data;
    }

    @Keep
    @KeepClassMembers
    static class PlayerBean {
        int uid;
        int kill;
        int combo;
    }

    private static class PlayerBeanMapper{
        static Func1<AssassinPlayerStats,PlayerBean> create(){
            return new Func1<AssassinPlayerStats, PlayerBean>() {
                @Override
                public PlayerBean call(AssassinPlayerStats assassinPlayerStats) {
                    PlayerBean playerBean = new PlayerBean();
                    // uid comes from info.getId(), so every stats entry passed in needs info set.
                    // combo takes the best streak, not the current one.
                    playerBean.uid = assassinPlayerStats.info.getId();
                    playerBean.kill = assassinPlayerStats.killed;
                    playerBean.combo = assassinPlayerStats.maxComboKill;
                    return playerBean;
                }
            };
        }
    }
}
