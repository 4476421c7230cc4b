/*
 * Copies the fields of a store gift that the gift picker needs; the owned count is left for the
 * caller to fill in.
 */
package com.duowan.mcbox.mconlinefloat.ui.thememode;

import com.duowan.mconline.core.retrofit.store.bean.Gifts;

/**
 * A gift of the store as the gift picker shows it, with how many of it the user owns.
 */
class GiftItem {
    final int id;
    final String name;
    final String iconUrl;
    final int charm;
    /** Box coins it costs (the price after any discount). */
    final double price;
    final int vipOnly;
    final String orderInfo;
    final String orderExtra;
    /**
     * Starts at 0, since the constructor does not set it.
     */
    int ownedCount;

    GiftItem(Gifts.Gift gift) {
        id = gift.id;
        name = gift.name;
        iconUrl = gift.icon;
        charm = gift.charmValue;
        // A positive realHebiPrice wins, and zero or less falls back to hebiPrice: 8 and 10 give
        // 8, while 0 and 10 give 10.
        price = gift.realHebiPrice > 0 ? gift.realHebiPrice : gift.hebiPrice;
        vipOnly = gift.vipOnly;
        orderInfo = gift.name;
        orderExtra = String.valueOf(gift.id);
    }
}
