/*
 * Store gift response: code, message and a list of Gift entries, each with prices, a charm value,
 * a VIP-only marker, a VIP discount flag and display fields. Gift is an inner class, so each
 * instance belongs to a Gifts object.
 */
package com.duowan.mconline.core.retrofit.store.bean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class Gifts {

    public int code;
    public String message;
    public List<Gift> data;

    @Keep
    @KeepClassMembers
    public class Gift {

        public double hebiPrice;
        public int charmValue;
        public int vipOnly;
        public String icon;
        public String name;
        public int id;
        public boolean hasVipDiscount;
        public double realHebiPrice;
    }
}
