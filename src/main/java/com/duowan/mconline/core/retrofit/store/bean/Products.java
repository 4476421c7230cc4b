/*
 * Store product response: code, message and a list of Product entries. Product extends GameProp,
 * adding price, download, purchase and trial fields. feeType, expiredAt, isExpired and expireTime
 * are not declared here and come from GameProp. The time helpers apply only to products with
 * feeType 1.
 */
package com.duowan.mconline.core.retrofit.store.bean;

import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class Products {

    public int code;
    public String message;
    public List<Product> data;

    @Keep
    @KeepClassMembers
    public class Product extends GameProp {

        public int charmPrice;
        public String fileMd5;
        public String fileUrl;
        public int id;
        public boolean isBuyed;
        public int vipOnly;
        public long trialTime;

        // ui
        public boolean isSelected;

        public int gameId;

        /**
         * Throws unless feeType is 1. It returns false only when expiredAt is positive and
         * isExpired is false; an expiredAt of 0 therefore counts as expired.
         */
        public boolean isExpirted() {
            if (feeType != 1) {
                throw new RuntimeException("不是计时商品，请勿调用此方法");
            }

            return !(expiredAt > 0 && !isExpired);
        }

        public int computeDuration() {
            // 单位天为整数
            int unit = 1000;
            int s = 3600;
            int d = 24;
            // Divides the millisecond length by 1000, 3600 and 24 to get days; 172,800,000 ms
            // gives 2.
            return (int) Math.ceil((expireTime / unit / s / d));
        }

        // 计时商品，时间未到一天返回0
        public int computeLeftDays() {
            // The same feeType guard as isExpirted, so non-timed products fail fast.
            if (feeType != 1) {
                throw new RuntimeException("不是计时商品，请勿调用此方法");
            }

            // 单位天为整数
            int unit = 1000;
            int s = 3600;
            int d = 24;
            // Measures from the current time, so the result changes between calls. expiredAt two
            // days ahead gives 172,800,000 ms, which becomes 2.
            return (int) Math.ceil(((expiredAt - System.currentTimeMillis()) / unit / s / d));

        }
    }
}
