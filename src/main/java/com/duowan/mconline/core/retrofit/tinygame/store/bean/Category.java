/*
 * Serializable tiny-game store category: a game type plus a Data block holding a date and a list
 * of CategoryItem entries. Both fields start initialized, so a newly built Category has an empty
 * item list instead of null.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class Category implements Serializable {
    public int tinyGameType;
    public Data data = new Data();

    /**
     * An inner class, so serializing a Data instance also serializes its enclosing Category
     * reference.
     */
    @Keep
    @KeepClassMembers
    public class Data implements Serializable {
        public long date;
        public List<CategoryItem> items = new ArrayList<>();
    }
}
