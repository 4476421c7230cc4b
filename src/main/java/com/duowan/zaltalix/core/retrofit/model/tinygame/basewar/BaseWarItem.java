/*
 * Adds base-war icon, product id, version, extra description and unlock fields to the shared Item
 * model.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GameProp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarItem extends Item {
    public String icon;
    public int productId;
    public int mVer;
    public String mAcDes;
    public int unlockType;
    /**
     * Transient, so Java serialization and default Gson skip these two: gameProp stays null and
     * isUnlock false until code sets them.
     */
    public transient GameProp gameProp;
    public transient boolean isUnlock;

    public BaseWarItem(int typeId, int type, int level, String name, String mDes, List<Enchant> mEnchantList) {
        super(typeId, type, level, name, mDes, mEnchantList);
    }
}
