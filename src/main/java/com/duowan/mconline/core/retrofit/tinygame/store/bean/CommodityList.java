/*
 * Commodity list response: a code plus an inner Data block with a name and its list of Commodity
 * items.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CommodityList {

    public int code;

    public Data data;

    @Keep
    @KeepClassMembers
    public class Data {

        public String name;
        public List<Commodity> items;

    }
}
