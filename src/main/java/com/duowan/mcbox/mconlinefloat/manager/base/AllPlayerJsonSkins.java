/*
 * Wraps one mutable string-to-string map, empty at creation; ProGuard keeps the class and field
 * names.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class AllPlayerJsonSkins {
    public Map<String, String> allPlayerJsonSkins = new HashMap<>();
}
