/*
 * Package-private holder of one map, created empty at construction so callers can put entries
 * without a null check.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class UserAvatarMapInfo
{
    public android.support.v4.util.ArrayMap<String, String> userAvatarMap = new android.support.v4.util.ArrayMap<>(); //key:clientId value:avatarUrl
}
