/*
 * Package-private pair of strings with only the default constructor, so both fields start null.
 */
package com.duowan.mcbox.mconlinefloat.manager.roleskin;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerRoleSkinData
{
    public String clientId;//玩家clientid
    public String roleSkinIconUrl;//	对应的角色皮肤的头像地址
}
