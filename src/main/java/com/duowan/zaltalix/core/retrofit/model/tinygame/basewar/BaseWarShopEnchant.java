/*
 * One enchant offer in the shop: a display name and icon, an integer gold amount, a version and
 * the Enchant list it holds.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.jni.model.Enchant;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarShopEnchant {
    public String name;
    public String icon;
    public int gold;
    public int mVer;
    public List<Enchant> enchants;
}
