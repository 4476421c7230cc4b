/*
 * Holds a report payload: a list of per-role stat rows plus the map id, user id, a type code and
 * the current role name. The Keep annotations stop ProGuard from removing or renaming these
 * members.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class WarVGameReportData {
    public List<DataBean> data;
    public int mapId;
    public int uid;
    public int type = 13;
    public String curRoleName = "";

    @Keep
    @KeepClassMembers
    public static class DataBean {
        /**
         * The defaults are an empty role name and zero counters, so a row that was never filled
         * carries zeros instead of nulls.
         */
        public String roleName = "";
        public int kill = 0;
        public int dead = 0;
        public int firstblood = 0;
        public int rampage = 0;
        public int godlike = 0;
        public int terminator = 0;
        public int roleTimes = 0;
    }
}
