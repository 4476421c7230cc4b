/*
 * Models an armor piece as a BaseWarItem with an added integer slot; BaseWarSuit holds these
 * pieces in its items list.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.jni.model.Enchant;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarArmor extends BaseWarItem {
    public int slot;

    public BaseWarArmor(int typeId, int type, int level, String name, String mDes, List<Enchant> mEnchantList) {
        super(typeId, type, level, name, mDes, mEnchantList);
    }
}
