/*
 * One category entry with a name, an item count and a date.
 */
package com.duowan.mconline.core.retrofit.tinygame.store.bean;

import java.io.Serializable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CategoryItem implements Serializable {
    public String name;// 分类名称
    public int count;// 分类下商品数量
    public long date;
}
