/*
 * Serializable record for one floating skin: file location and checksum, prices, discount and VIP
 * terms, promotion window, and purchase and selection flags.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.io.Serializable;

public class FloatingSkinInfo implements Serializable {
    public int id;
    public String name;
    public String icon;
    public String description;
    public String fileUrl;
    public String fileMd5;
    public int hebiPrice;
    public int vipPrice;

    public int realHebiPrice;

    public double discount;
    public String promotionStart;
    public String promotionEnd;

    public int vipOnly;
    public double vipDiscount;
    public boolean hasVipDiscount = false;
    public int recommend;

    public int propType;
    public int feeType;
    public int propsCount;

    /**
     * buyed and isBuyed are separate purchase flags, and isSelected and selected are separate
     * selection flags; nothing here keeps either pair in step.
     */
    public boolean buyed = false;
    public boolean isBuyed;

    public boolean isSelected;
    public boolean selected = false;
}
