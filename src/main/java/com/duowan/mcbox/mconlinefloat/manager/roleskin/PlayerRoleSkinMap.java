/*
 * Single string-to-string map backed by a TreeMap, so keys stay sorted and a null key is rejected.
 */
package com.duowan.mcbox.mconlinefloat.manager.roleskin;

import java.util.Map;
import java.util.TreeMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerRoleSkinMap
{
    public Map<String, String> roleSkinMap = new TreeMap<>();
}
