/*
 * Response listing map entries, each with file location and checksum, download count, difficulty,
 * prices, discount and VIP terms, promotion window, and purchase and local download flags.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The ProGuard keep annotations preserve the class and its fields from renaming or removal.
 */
@Keep
@KeepClassMembers
public class TgMapResource {
    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public int id;
        public String name;
        public int recommend;
        public String fileUrl;
        public int downloadCount;
        public int difficulty;
        public String description;
        public String icon;
        public String fileMd5;
        public int hebiPrice;
        public boolean buyed;
        public int vipOnly;
        public int vipPrice;
        public double vipDiscount;
        public boolean hasVipDiscount;
        public String promotionStart;
        public String promotionEnd;
        /**
         * discount is a float here, while vipDiscount is a double.
         */
        public float discount;

        public boolean hasDiscount;
        public int realHebiPrice;

        /* 是否已经下载到本地 */
        public boolean isDownloaded = false;
    }

}
