/*
 * Plain data classes for one vocation entry: equipment slots, inventory, buffs, display text and
 * icons, plus unlock and product fields. toVocation turns an entry into the Vocation model used
 * elsewhere.
 */
package com.duowan.mconline.core.retrofit.model.tinygame.watchfort;

import com.duowan.zaltalix.core.model.wov.Buff;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.model.wov.Vocation;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;

import java.util.List;

public class WatchFortVocation {
    public String title;
    public String name;
    public boolean lock;
    public Item helmet;
    public Item breastplate;
    public Item legging;
    public Item boots;
    public List<Item> inventory;
    public List<Buff> buff;
    public String des;
    public String icon;
    public String icon2;
    public int ver;
    public int unlockType;
    public int productId;// 对应的商品id
    /**
     * Marked transient, so Java serialization leaves it out, and so does Gson with its default
     * settings.
     */
    public transient GameProp gameProp;

    /**
     * Assigns each field by reference, so the new Vocation shares the same Item and List objects.
     * ver, unlockType, productId and gameProp are not carried over.
     */
    public Vocation toVocation() {
        Vocation vocation = new Vocation();
        vocation.title = title;
        vocation.name = name;
        vocation.lock = lock;
        vocation.helmet = helmet;
        vocation.breastplate = breastplate;
        vocation.legging = legging;
        vocation.boots = boots;
        vocation.inventory = inventory;
        vocation.buff = buff;
        vocation.des = des;
        vocation.icon = icon;
        vocation.icon2 = icon2;
        return vocation;
    }
}
