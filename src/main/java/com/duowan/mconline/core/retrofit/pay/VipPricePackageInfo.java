/*
 * One VIP price package, with prices, discount flags, expiry length and icon, plus a UI selection
 * flag and an activate or renew handle type. It is Serializable so it can be passed as a whole.
 */
package com.duowan.mconline.core.retrofit.pay;

import java.io.Serializable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class VipPricePackageInfo implements Serializable {

    public static final int ACTIVATE = 1;//激活
    public static final int RENEWAL = 2;//续费

    public int id;
    public int hebiPrice;
    public boolean hasDiscount;
    public int charmPrice;
    public long expireTime;
    public double discount;
    public String name;

    public String icon;
    public int realHebiPrice;
    public boolean hasVipDiscount;
    public boolean isSelected;//用于UI层复用的标识
    public int handleType;//1 激活,2 续费

    public String getDataContent() {
        return name;
    }

    /**
     * Converts expireTime from milliseconds to days in float and rounds up. For example,
     * 129,600,000 ms gives 1.5 days, which becomes 2; 0 gives 0.
     */
    public int computeDuration() {
        return (int) Math.ceil(expireTime * 1f / 3600f / 1000f / 24f);
    }

}
