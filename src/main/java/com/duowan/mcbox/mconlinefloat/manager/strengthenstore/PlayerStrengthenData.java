/*
 * Pairs a client id with a gold count; with no constructor, gold starts at zero and clientId at
 * null.
 */
package com.duowan.mcbox.mconlinefloat.manager.strengthenstore;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerStrengthenData {
    public String clientId;
    public int gold;            //玩家获得的金币数
}
