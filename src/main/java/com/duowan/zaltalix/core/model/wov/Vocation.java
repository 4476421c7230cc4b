/*
 * Plain record for one vocation: text and images, purchase and expiry flags, buffs, four armour
 * slots and an inventory list, plus unlock type, product id and lock flag.
 */
package com.duowan.zaltalix.core.model.wov;

import java.util.List;

public class Vocation {
    public String title;
    public String name;
    public String skin;
    public String icon2;
    public boolean isExpired = false;
    public boolean isBuy = false;
    public String des;
    public String icon;
    public List<Buff> buff;
    public Item helmet;
    public Item breastplate;
    public Item legging;
    public Item boots;
    public List<Item> inventory;
    public int unlockType;
    public int productId;
    public boolean lock;
}
