/*
 * Holds death records in a synchronized Vector, each record being a cause code and the id of the
 * player who died.
 */
package com.duowan.mcbox.mconlinefloat.manager.tnt.bean.event;

import java.util.Vector;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Tnt 死亡事件
 *
 */
public class TntPlayerKilledEvent {
    public Vector<Info> diedInfos = new Vector<>();

    @Keep
    @KeepClassMembers
    public static class Info {
        public int cause;
        public String diedId;

        public Info(int cause, String diedId) {
            this.cause = cause;
            this.diedId = diedId;
        }

        /**
         * Equality looks only at diedId, so a record with a different cause still matches in
         * contains or remove; a null diedId on this side throws.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof Info) {
                Info info = (Info) o;
                return diedId.equals(info.diedId);
            }
            return false;
        }
    }
}
