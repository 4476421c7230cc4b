/*
 * Armor item whose equality also requires the same slot.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class McArmor extends McItem {
    public int slot;

    @Override
    public boolean equals(Object obj) {
        // Equality needs both the parent's equals and a matching slot, so two armors that differ
        // only in slot are not equal.
        return super.equals(obj) && (obj instanceof McArmor && slot == ((McArmor) obj).slot);
    }
}
