/*
 * Reports the outcome of a card use, with the ids and nicknames of both user and target. ELHeroMgr
 * posts one after a prop-card upgrade, with the upgrading client as both user and target, card id
 * 3 and null nicknames.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ELCardUseResultEvent {
    /**
     * 用户id
     */
    public String userId;
    /**
     * 卡牌使用的目标id
     */
    public String toUserId;
    /**
     * 卡牌id
     */
    public int cardId;
    /**
     * 卡牌使用结果
     */
    public boolean isSuccess;
    /**
     * 用户昵称
     */
    public String userNickname;
    /**
     * 卡牌使用目标昵称
     */
    public String toUserNickname;


    public ELCardUseResultEvent(String userId, String toUserId, int cardId, boolean isSuccess, String userNickname, String toUserNickname) {
        this.userId = userId;
        this.toUserId = toUserId;
        this.cardId = cardId;
        this.isSuccess = isSuccess;
        this.userNickname = userNickname;
        this.toUserNickname = toUserNickname;
    }
}
