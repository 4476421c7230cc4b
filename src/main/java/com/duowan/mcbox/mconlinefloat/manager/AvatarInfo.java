/*
 * Wraps one public string-to-string map, kept intact by ProGuard annotations.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import java.util.HashMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AvatarInfo {
    public HashMap<String, String> avatarMap;
}
