/*
 * Event switching the room's public chat through opType; the no-argument constructor leaves opType
 * at 0, which means closed.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 设置公屏消息事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatSetPubChatEvent {
    public int opType; /// 0关闭公屏， 1开启公屏

    public VoiceChatSetPubChatEvent(int opType) {
        this.opType = opType;
    }

    public VoiceChatSetPubChatEvent() {
    }
}
