/*
 * Gson root for three kingdoms settings, from which getSoldier finds soldiers by corps name and
 * level.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.google.gson.annotations.SerializedName;

import rx.Observable;

import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;

@Keep
public class ThreeKingdom {
    public int death_time;
    @SerializedName("corpses")
    public List<TKCorps> mCorpses;
    @SerializedName("skills")
    public Map<String, SanGuoSkill> mSkills;

    @SerializedName("shutDownGold")
    public TKShutDomnGoldSetting mShutDomnGold;

    @SerializedName("killerGold")
    public TKKillerGoldSetting mKillerGold;

    /**
     * Nothing runs until subscribed: corps whose mName equals the given name are flattened into
     * their soldiers, and those whose mLevel equals level are emitted, so zero, one or several
     * soldiers may come out.
     */
    public Observable<TKSoldier> getSoldier(String corps, int level) {
        return Observable
                .from(mCorpses)
                .filter(corps1 -> corps1.mName.equals(corps))
                .flatMap(corps12 -> Observable.from(corps12.mSoldiers))
                .filter(soldier -> soldier.mLevel == level);
    }
}
