/*
 * Holds one map from client id to an array of skill names, created empty so it does not start out
 * null.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.skillselect;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class UserSkillSlotMap
{
    public android.support.v4.util.ArrayMap<String, String[]> mMySkillMap = new android.support.v4.util.ArrayMap<>();//key: clientId , value:skillNames
}
