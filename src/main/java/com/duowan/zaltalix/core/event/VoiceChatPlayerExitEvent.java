/*
 * Event announcing a player leaving a room; nickName starts as empty rather than null, next to
 * uid, sex and sn.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房间退出事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatPlayerExitEvent {
    public long uid;
    public String nickName = "";
    public int sex;
    public int sn;
}
