/*
 * Gson builds this answer from JSON. The top level carries code and message, and data holds the
 * auth state, apply limit and server list. Every class in the tree implements Serializable and
 * uses ArrayList, a Serializable type, so the whole object can go through Java serialization. The
 * text key here is "message", unlike BaseRes's "msg".
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A server owner's state as the HTTP API answers it: the owner's certification (auth: -2 not
 * applied, -1 rejected, 0 under review, 1 certified, 2 forbidden), how many servers the owner may
 * apply for, and the owner's servers with the state of their last change.
 */
public class UserServerInfoRes implements Serializable {
    private int code;
    private String message;
    /**
     * Null when the answer has no data object. Code 200 alone does not prove it is present.
     */
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Reads through data, so it needs an answer whose data object was present. Otherwise this
     * dereference throws NullPointerException.
     */
    public int getAuth() {
        return data.getAuth();
    }

    /**
     * Also reads through data. The list itself may be null when the JSON has no servers key.
     */
    public ArrayList<ServerEntity> getServers() {
        return data.getServers();
    }

    public static class DataEntity implements Serializable {
        private int auth;
        /**
         * The number of servers the owner may still apply for, as the server reports it. Gson maps
         * it from the lowercase key "applylimit".
         */
        private int applylimit;
        private ArrayList<ServerEntity> servers;

        public int getAuth() {
            return auth;
        }

        public int getApplylimit() {
            return applylimit;
        }

        public ArrayList<ServerEntity> getServers() {
            return servers;
        }
    }

    /**
     * One server of the owner. modifyStatus: -1 the last change was refused (reason says why), 0
     * a change is under review, 1 the server is as last approved; canSeverUpdate is the number of
     * days before the next change is allowed (0 now).
     */
    public static class ServerEntity implements Serializable {
        /**
         * applyId and serverId are separate numbers from the answer; they are kept as given.
         */
        private int applyId;
        private int serverId;
        private String name;
        private String host;
        private int port;
        private int maxPlayerCnt;
        private String gameVer;
        /**
         * Kept as the raw string from the answer; it is not split or parsed here.
         */
        private String tagIds;
        private String description;
        private String author;
        private String contract;
        private String qq;
        /**
         * Kept as the raw string from the answer; it is not parsed here.
         */
        private String snapshots;
        private int modifyStatus;
        /**
         * The name is spelled as the JSON key, canSeverUpdate, so Gson can match it. Renaming the
         * field would break the mapping.
         */
        private int canSeverUpdate;
        private String reason;

        public int getApplyId() {
            return applyId;
        }

        public int getServerId() {
            return serverId;
        }

        public String getName() {
            return name;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public int getMaxPlayerCnt() {
            return maxPlayerCnt;
        }

        public String getGameVer() {
            return gameVer;
        }

        public String getTagIds() {
            return tagIds;
        }

        public String getDescription() {
            return description;
        }

        public String getAuthor() {
            return author;
        }

        public String getContract() {
            return contract;
        }

        public String getQq() {
            return qq;
        }

        public String getSnapshots() {
            return snapshots;
        }

        public int getModifyStatus() {
            return modifyStatus;
        }

        public int getCanSeverUpdate() {
            return canSeverUpdate;
        }

        public String getReason() {
            return reason;
        }
    }
}
