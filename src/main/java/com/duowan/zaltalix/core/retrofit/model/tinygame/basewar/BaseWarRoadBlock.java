/*
 * A BaseWarItem for guard roadblocks that also carries a list of Buff effects; its constructor
 * only forwards all six values to BaseWarItem.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.model.wov.Buff;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarRoadBlock extends BaseWarItem {
    public List<Buff> buffs;

    public BaseWarRoadBlock(int typeId, int type, int level, String name, String mDes, List<Enchant> mEnchantList) {
        super(typeId, type, level, name, mDes, mEnchantList);
    }
}
