/*
 * Shop prop built on the shared Item model, adding an icon, an integer gold amount and a version.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.jni.model.Enchant;
import com.duowan.zaltalix.core.model.wov.Item;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarShopProp extends Item {
    public String icon;
    public int gold;
    public int mVer;

    public BaseWarShopProp(int id, int stackSize, int count, String name, List<Enchant>enchants) {
        super(id, stackSize, count, name, enchants);
    }

    /**
     * Differs from the other constructor only by the condition string, which is handed unchanged
     * to the matching Item constructor.
     */
    public BaseWarShopProp(int id, int stackSize, int count, String name, String condition, List<Enchant>enchants) {
        super(id, stackSize, count, name, condition, enchants);
    }
}
