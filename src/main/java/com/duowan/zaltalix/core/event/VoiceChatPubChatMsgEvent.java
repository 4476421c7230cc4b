/*
 * Event carrying one public-screen chat message with the sender's uid and nickname.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 公屏消息事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatPubChatMsgEvent {
    public long uid;
    public String nickName;
    public String message;
}
