/*
 * Carries a tiny game's price and discount settings and lets Android pass it between components as
 * a Parcelable. A Parcel holds values without names, so writeToParcel and the Parcel constructor
 * must list the fields in exactly the same order. CREATOR is the entry point Android calls to
 * rebuild an instance.
 */
package com.duowan.mcbox.serverapi.netgen;

import android.os.Parcel;
import android.os.Parcelable;

public class TinyGameBean implements Parcelable {

    public boolean privilege;
    public int price;
    public boolean discount;
    public double discountValue;
    public double priceBeforeDiscount;
    public long createdAt;
    /**
     * 时效
     */
    public boolean byTime;
    public boolean vipDiscount;        //是否为VIP折扣
    public double vipDiscountValue;//VIP折扣
    public int vipPrice;               //VIP折扣价
    public String promotionStart;     //折扣活动的开始时间
    //结束时间
    public String promotionEnd;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as a byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.privilege ? (byte)1 : (byte)0);
        dest.writeInt(this.price);
        dest.writeByte(this.discount ? (byte)1 : (byte)0);
        dest.writeDouble(this.discountValue);
        dest.writeDouble(this.priceBeforeDiscount);
        dest.writeByte(this.vipDiscount ? (byte)1 : (byte)0);
        dest.writeDouble(this.vipDiscountValue);
        dest.writeInt(this.vipPrice);
        // createdAt and byTime are not written, so a copy rebuilt from the parcel holds 0 and
        // false for them.
        dest.writeString(this.promotionStart);
        dest.writeString(this.promotionEnd);
    }

    public TinyGameBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A field added or moved on one
     * side only would shift every later read onto the wrong value.
     */
    protected TinyGameBean(Parcel in) {
        this.privilege = in.readByte() != 0;
        this.price = in.readInt();
        this.discount = in.readByte() != 0;
        this.discountValue = in.readDouble();
        this.priceBeforeDiscount = in.readDouble();
        this.vipDiscount = in.readByte() != 0;
        this.vipDiscountValue = in.readDouble();
        this.vipPrice = in.readInt();
        this.promotionStart = in.readString();
        this.promotionEnd = in.readString();
    }

    public static final Parcelable.Creator<TinyGameBean> CREATOR = new Parcelable.Creator<TinyGameBean>() {
        @Override
        public TinyGameBean createFromParcel(Parcel source) {
            return new TinyGameBean(source);
        }

        @Override
        public TinyGameBean[] newArray(int size) {
            return new TinyGameBean[size];
        }
    };
}
