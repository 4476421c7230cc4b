/*
 * Store category response: a list of Data entries, each with an id, name, order number, guide id
 * and creation time.
 */
package com.duowan.mconline.core.retrofit.store.bean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class Category {

    public List<Data> data;

    /**
     * Inner (non-static) class, so each Data instance holds a reference to an enclosing Category.
     */
    @Keep
    @KeepClassMembers
    public class Data {

        public int guideId;
        public long createTime;
        public String name;
        public int orderNo;
        public int id;
    }
}
