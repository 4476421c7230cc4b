/*
 * Shop catalogue for base war: buyable props, plus weapon and suit enchant offers that share the
 * BaseWarShopEnchant shape.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarShop {
    public List<BaseWarShopProp> props_st;
    public List<BaseWarShopEnchant> weapon_st;
    public List<BaseWarShopEnchant> suit_st;
}
