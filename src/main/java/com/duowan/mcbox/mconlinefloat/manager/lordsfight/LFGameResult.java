/*
 * Kept bean tree for a game result: long start and end values, an int type, and data. Data holds
 * the winner and, for each player uid, role names each paired with an int times count.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep@KeepClassMembers
class LFGameResult {

    public long end;
    public long start;
    public int type;
    public DataBean data;

    @Keep@KeepClassMembers
    public static class DataBean {

        public int winner;
        public List<PlayerBean> players;

        @Keep@KeepClassMembers
        public static class PlayerBean {

            public int uid;
            public List<RolesBean> roles;

            @Keep@KeepClassMembers
            public static class RolesBean {
                public String role;
                public int times;
            }
        }
    }
}
