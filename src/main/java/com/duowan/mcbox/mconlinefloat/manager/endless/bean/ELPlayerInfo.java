/*
 * Player entry with a client id, name and nickname; isLive starts as true for each new instance.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELPlayerInfo {
    public String clientId;
    public String name;
    public String nickname;
    public boolean isLive = true;
}
