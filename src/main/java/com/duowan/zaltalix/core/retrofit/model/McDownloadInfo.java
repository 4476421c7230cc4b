/*
 * Response with a code and a list of VersionsEntity records. Each record holds a version string,
 * two download URLs with matching checksum fields, and a title and tip. All state is private and
 * is reached only through getters and setters.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class McDownloadInfo {

    private int code;

    /**
     * Stored as urls but exposed through getVersions and setVersions, so code that reads fields by
     * name sees urls while code that goes through bean accessors sees versions.
     */
    private List<VersionsEntity> urls;

    public void setCode(int code) {
        this.code = code;
    }

    public void setVersions(List<VersionsEntity> urls) {
        this.urls = urls;
    }

    public int getCode() {
        return code;
    }

    public List<VersionsEntity> getVersions() {
        return urls;
    }

    public static class VersionsEntity {
        /**
         * Field names keep their upper-case form and each accessor repeats it, so getMC_DL_URL_42
         * returns MC_DL_URL_42 unchanged.
         */
        private String MC_DL_URL_42;
        private String MC_DL_URL_TITLE;
        private String MC_DL_URL_TIP;
        private String MC_DL_URL;
        /**
         * MC_DL_URL_MD5 sits beside MC_DL_URL, and MC_DL_URL_42_MD5 beside MC_DL_URL_42; nothing
         * in this class checks either checksum against a file.
         */
        private String MC_DL_URL_MD5;
        private String version;
        private String MC_DL_URL_42_MD5;

        public void setMC_DL_URL_42(String MC_DL_URL_42) {
            this.MC_DL_URL_42 = MC_DL_URL_42;
        }

        public void setMC_DL_URL_TITLE(String MC_DL_URL_TITLE) {
            this.MC_DL_URL_TITLE = MC_DL_URL_TITLE;
        }

        public void setMC_DL_URL_TIP(String MC_DL_URL_TIP) {
            this.MC_DL_URL_TIP = MC_DL_URL_TIP;
        }

        public void setMC_DL_URL(String MC_DL_URL) {
            this.MC_DL_URL = MC_DL_URL;
        }

        public void setMC_DL_URL_MD5(String MC_DL_URL_MD5) {
            this.MC_DL_URL_MD5 = MC_DL_URL_MD5;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setMC_DL_URL_42_MD5(String MC_DL_URL_42_MD5) {
            this.MC_DL_URL_42_MD5 = MC_DL_URL_42_MD5;
        }

        public String getMC_DL_URL_42() {
            return MC_DL_URL_42;
        }

        public String getMC_DL_URL_TITLE() {
            return MC_DL_URL_TITLE;
        }

        public String getMC_DL_URL_TIP() {
            return MC_DL_URL_TIP;
        }

        public String getMC_DL_URL() {
            return MC_DL_URL;
        }

        public String getMC_DL_URL_MD5() {
            return MC_DL_URL_MD5;
        }

        public String getVersion() {
            return version;
        }

        public String getMC_DL_URL_42_MD5() {
            return MC_DL_URL_42_MD5;
        }
    }
}
