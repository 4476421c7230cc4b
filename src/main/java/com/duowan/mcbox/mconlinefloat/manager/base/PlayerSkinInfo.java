/*
 * Holds a map, empty at creation, from client id strings to skin id strings.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerSkinInfo {
    Map<String, String> clientId2SkinId = new HashMap<>();
}
