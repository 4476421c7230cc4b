/*
 * Prop record with price, discount, VIP, expiry and stock fields. It has no key annotations, so
 * its field names themselves are what the data is matched against. @Keep and @KeepClassMembers
 * stop ProGuard from renaming them.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameProp {

    /**
     * 区别活动道具普通道具，活动道具为特殊道具，需要单独展示
     */
    public static final int NORMAL_PROP = 0;
    /**
     * PERPETUAL, TIMED and PIECE form a second code set that reuses the values 0 and 1 of
     * NORMAL_PROP and ACTIVITY_PROP. A value alone doesn't tell which set it came from, so compare
     * each field only against its own set.
     */
    public static final int PERPETUAL = 0;

    public static final int ACTIVITY_PROP = 1;
    public static final int TIMED = 1;
    public static final int PIECE = 2;

    public long expireTime;
    /**
     * 1有折扣
     */
    public boolean hasDiscount;
    /**
     * 道具id
     */
    public int propsId;
    /**
     * 购买价（实际支付河蚌）
     */
    public double realHebiPrice;

    public double discount;

    /**
     * 1有贵族折扣
     */
    public boolean hasVipDiscount;
    /**
     * 普通价
     */
    public double hebiPrice;
    /**
     * 道具类型  1活动道具 0普通道具
     */
    public int propType;
    /**
     * (1上架0下架)
     */
    public int status;

    /**
     * 道具介绍
     */
    public String description;
    /**
     * 是否过期(1周期道具过期0未过期)
     */
    public boolean isExpired;

    public int recommend;
    /**
     * 道具icon
     */
    public String icon;

    /**
     * 道具数量
     */
    public int propsCount;
    /**
     * 1，周期收费
     */
    public int feeType;

    public String name;

    public double vipPrice;

    public double vipDiscount;

    public long expiredAt;

}
