/*
 * Public fields with no behavior: whoever builds it sets them directly, and nothing here keeps the
 * prices, discounts and discount flags consistent with one another.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

/** A good of a mini-game's store to unlock, as its unlock dialog and the pay screen show it. */
public class UnlockInfo {
    public int propsId;
    public String name;
    public String icon;
    public String description;
    public String unit;
    public int feeType;
    public int price;
    public int realPrice;
    public int vipPrice;
    public double vipDiscount;
    public boolean hasVipDiscount;
    public boolean hasDiscount;
}
