/*
 * Nested report of a finished match: start and end longs, an int type, and a data block with the
 * winner and per-player stats covering camp, kills, deaths and how often each arm was used.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class GameResultForReport
{
    public DataBean data;
    public long end;
    public long start;
    public int type;

    @Keep
    @KeepClassMembers
    public static class DataBean
    {
        public List<PlayersBean> players;
        public String winner;

        @Keep
        @KeepClassMembers
        public static class PlayersBean
        {
            public int uid;
            public String camp;
            public int kill;
            public int dead;
            public List<ArmsBean> arms;

            @Keep
            @KeepClassMembers
            public static class ArmsBean
            {
                public String  name;
                public int  times;

                public ArmsBean(String name, int times) {
                    this.name = name;
                    this.times = times;
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    ArmsBean armsBean = (ArmsBean) o;

                    // Two ArmsBean entries are equal when their names match, including when both
                    // are null; times is ignored, so a list lookup finds an entry by name alone
                    // whatever its count.
                    return name != null ? name.equals(armsBean.name) : armsBean.name == null;
                }

                @Override
                public int hashCode() {
                    // Hashes only the name, to agree with equals; a null name hashes to 0.
                    return name != null ? name.hashCode() : 0;
                }
            }
        }
    }
}
