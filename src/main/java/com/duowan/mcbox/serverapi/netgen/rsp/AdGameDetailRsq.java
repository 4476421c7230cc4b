/*
 * Holds a promoted game's detail answer. It extends BaseRsp for the answer code and adds one data
 * object with getters only. Every field stays null or 0 unless the parsed JSON carries it, so
 * callers check before use.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

/**
 * The detail of a promoted game: its texts, banner pictures, and its APK (address, size in MB,
 * package name).
 */
public class AdGameDetailRsq extends BaseRsp {
    /**
     * Null when the answer has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String gameName;
        private String gameStyle;
        /**
         * Read as stands through getGamePalyers; renaming the field would stop it matching the
         * JSON key if parsing goes by field name.
         */
        private int gamePalyers;
        private String gameRule;
        private String gameIntroduce;
        private String gameFee;
        private String gameMode;
        /**
         * An int, so the size is whole megabytes, for example 35 for a 35 MB APK.
         */
        private int downloadSize;
        private String downloadUrl;
        private String packageName;
        /**
         * No initialiser, so the list is null, not empty, when the JSON lacks it.
         */
        private List<String> bannerPics;

        public String getGameName() {
            return gameName;
        }

        public String getGameStyle() {
            return gameStyle;
        }

        public int getGamePalyers() {
            return gamePalyers;
        }

        public String getGameRule() {
            return gameRule;
        }

        public String getGameIntroduce() {
            return gameIntroduce;
        }

        public String getGameFee() {
            return gameFee;
        }

        public String getGameMode() {
            return gameMode;
        }

        public int getDownloadSize() {
            return downloadSize;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<String> getBannerPics() {
            return bannerPics;
        }
    }
}
