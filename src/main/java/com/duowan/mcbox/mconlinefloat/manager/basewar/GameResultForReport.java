/*
 * Nested report record holding start and end times, a type code, and a data block that names the
 * winner and lists each player's uid and camp.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameResultForReport {
    public long start;
    public long end;
    public int type;
    public DataBean data;

    @Keep
    @KeepClassMembers
    public static class DataBean {
        public String winner;
        public List<PlayersBean> players;

        @Keep
        @KeepClassMembers
        public static class PlayersBean {
            public int uid;
            public String camp;

            /**
             * Sets both fields at once; this class declares no no-argument constructor.
             */
            public PlayersBean(int uid, String camp) {
                this.uid = uid;
                this.camp = camp;
            }
        }
    }
}
