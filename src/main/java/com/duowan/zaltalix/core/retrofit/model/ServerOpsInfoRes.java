/*
 * Response with a code, a message and a list of OpsInfo entries, each a title, cover image URL and
 * server id.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class ServerOpsInfoRes {
    public int code;
    public String msg;
    public List<OpsInfo> data;

    public static class OpsInfo {
        public String title;
        public String coverUrl;
        /**
         * When an entry is built through the constructor, the passed id immediately replaces this
         * -1 initializer.
         */
        public int serverId = -1;

        public OpsInfo(int serverId, String coverUrl) {
            this.serverId = serverId;
            this.coverUrl = coverUrl;
        }
    }
}
