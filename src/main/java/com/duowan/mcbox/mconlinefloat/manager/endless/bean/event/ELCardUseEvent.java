/*
 * Describes one card use: who plays which card on which target. The constructor fills userId,
 * toUserId and cardId, but it never sets nickname.
 */
package com.duowan.mcbox.mconlinefloat.manager.endless.bean.event;

import android.support.annotation.Keep;

import proguard.annotation.KeepClassMembers;

/**
 * 卡牌使用
 */
@Keep
@KeepClassMembers
public class ELCardUseEvent {
    public String userId;//使用对象的用户id
    public String toUserId;//卡牌的目标
    public String nickname;//使用对象的昵称
    /**
     * 卡牌id
     */
    public int cardId;

    public ELCardUseEvent(String userId, String toUserId, int cardId) {
        this.userId = userId;
        this.cardId = cardId;
        this.toUserId = toUserId;
    }
}
