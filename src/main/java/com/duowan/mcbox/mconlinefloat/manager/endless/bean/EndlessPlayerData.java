/*
 * Per-player record keyed by client id, holding level, score, kill and death counters, a live flag
 * and display fields.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class EndlessPlayerData {
    public String clientId;
    /**
     * 当前等级
     */
    public int currentLevel = 1;
    /**
     * 当前分数
     */
    public int currentScore = 0;
    /**
     * 总共分数
     */
    public int totalScore = 0;
    /**
     * 累计击杀怪物
     */
    public int killMonsterNum = 0;
    /**
     * 死亡次数
     */
    public int deathNum = 0;
    /**
     * 是否存活
     */
    public boolean isLive = true;
    public String nickname;
    public String heroName;
    public String headImg;

    /**
     * Leaves nickname, heroName and headImg null, while the counters keep their defaults of level
     * 1 and zero scores and isLive stays true.
     */
    public EndlessPlayerData(String clientId) {
        this.clientId = clientId;
    }

    /**
     * headImg is still left null by this constructor.
     */
    public EndlessPlayerData(String clientId, String nickname, String heroName) {
        this.clientId = clientId;
        this.nickname = nickname;
        this.heroName = heroName;
    }
}
