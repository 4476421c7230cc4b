/*
 * Prop card data; KeepClassMemberNames only stops members from being renamed, not removed, unlike
 * the KeepClassMembers used by the other classes.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

@Keep
@KeepClassMemberNames
public class ELPropCard {
    public int id;
    public String name;
    public double price;
    public double hebiPrice;
    public int count;
    //是否有vip折扣
    public boolean hasVipDiscount;
}
