/*
 * Pairs a player's clientId with a hero name; the constructor stores both as given, and a null
 * hero name is accepted.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.hero;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class HeroSelectInfo {
    public String clientId;

    public String heroName;

    public HeroSelectInfo(String clientId, String heroName) {
        this.clientId = clientId;
        this.heroName = heroName;
    }
}
