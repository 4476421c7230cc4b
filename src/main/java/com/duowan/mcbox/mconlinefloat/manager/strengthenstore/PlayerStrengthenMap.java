/*
 * Holds gold amounts per client in a map that starts as an empty HashMap rather than null.
 */
package com.duowan.mcbox.mconlinefloat.manager.strengthenstore;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerStrengthenMap {
    //key clientId
    public Map<String, Integer> clientGoldMap = new HashMap<>();
}
