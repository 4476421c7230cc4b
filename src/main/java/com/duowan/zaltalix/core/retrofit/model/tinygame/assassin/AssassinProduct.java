/*
 * Base for anything in this mode that can be locked: version, price, unlock type, product id and
 * display text, plus the check for whether unlocking is needed.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AssassinProduct {

    public static final int FREE_UNLOCK = 0;
    public static final int VIP_UNLOCK = 1;
    public static final int PAY_UNLOCK = 2;
    public static final int GAME_UNLOCK = 3;


    //版本号
    public int ver;
    public int gold;
    //价格获取方式
    public int unlockType;
    public int productId;

    public String icon;
    //描述
    public String acDes;
    //名称
    public String name;


    // PAY_UNLOCK without a valid productId counts as free
    public boolean needUnlocked() {
        // For example, unlockType 1 or 3 needs unlocking, unlockType 2 with productId 0 does not,
        // and unlockType 2 with productId 5 does. Any value other than the four constants also
        // counts as needing unlocking.
        return unlockType != FREE_UNLOCK && !(unlockType == PAY_UNLOCK && productId <= 0);
    }

}
