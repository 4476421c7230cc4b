/*
 * An armor suit: name, icon and its BaseWarArmor pieces, with the same product, version and unlock
 * fields as BaseWarItem.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarSuit {
    public String name;
    public String icon;
    public List<BaseWarArmor> items;
    public int productId;
    public int mVer;
    public String mAcDes;
    public int unlockType;
    /**
     * Transient as in BaseWarItem, so neither is read from serialized data.
     */
    public transient GameProp gameProp;
    public transient boolean isUnlock;
}
