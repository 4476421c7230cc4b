/*
 * Result record for one reckless-hero round. It holds start and end times, a type, and one
 * DataBean per player under a difficulty and map id. The Keep annotations stop ProGuard from
 * renaming these fields.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RecklessHeroGameResult {

    public long start;
    public long end;
    public int type;
    public DataBeanX data;

    @Keep
    @KeepClassMembers
    public static class DataBeanX {

        public int difficulty;
        public int mapId;
        public List<DataBean> data;

        @Keep
        @KeepClassMembers
        public static class DataBean {

            public int uid;
            public long timeUsed;
            public int destroyCube;
            public int destroyBarricade;
            public List<String> skillChoosed;
            public int champion;

            /**
             * Only uid is set here: the counters and timeUsed start at zero, and skillChoosed
             * starts as null.
             */
            public DataBean(int uid) {
                this.uid = uid;
            }
        }
    }
}
