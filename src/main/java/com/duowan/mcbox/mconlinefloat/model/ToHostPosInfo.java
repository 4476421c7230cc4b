/*
 * Plain data holder pairing a source and a destination client id, both defaulting to empty
 * strings.
 */
package com.duowan.mcbox.mconlinefloat.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@KeepClassMembers
@Keep
public class ToHostPosInfo {
    public String fromClientId = "";
    public String toClientId = "";
}
