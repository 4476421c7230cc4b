/*
 * Holds the announcement returned by the HTTP request and the onSysMsg push. It is a data holder
 * with getters only, and every field is null or 0 until it is filled from JSON.
 */
package com.duowan.mcbox.serverapi.netgen;

/**
 * A system announcement, as fetched over HTTP and as pushed by the game-logic server in onSysMsg.
 * data is null when there is no announcement.
 */
public class AnnouncementInfo {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Its fields are set only by whatever parses the JSON; there are no setters.
     */
    public static class DataEntity {
        private String id;
        private String msg;
        /**
         * 0 targets every install; any other value only installs whose version code is below it.
         */
        private int version;

        public String getId() {
            return id;
        }

        public String getMsg() {
            return msg;
        }

        public int getVersion() {
            return version;
        }
    }
}
