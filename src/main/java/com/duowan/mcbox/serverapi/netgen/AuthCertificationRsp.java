/*
 * Holds the answer to the query for a user's last owner certification: an answer code and, in
 * data, the host and port that were certified plus the proof supplied. It has getters only, and
 * fields stay null or 0 until parsed from JSON.
 */
package com.duowan.mcbox.serverapi.netgen;

/**
 * The owner certification a user filed last: the server address, its description, the contact and
 * the picture that proves it.
 */
public class AuthCertificationRsp {
    private int code;
    /**
     * Null when the answer carries no data object, so test it before reading any field.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * host and port together give the certified server address; port is 0 when missing.
         */
        private String host;
        private int port;
        private String description;
        private String contract;
        private String imgUrl;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getDescription() {
            return description;
        }

        public String getContract() {
            return contract;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
