/*
 * Event carrying the room's new title, topic, post and tags, all strings that start as null.
 */
package com.duowan.zaltalix.core.event;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 设置房间信息事件
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatSetRoomInfoEvent {
    public String title;
    public String topic;
    public String post;
    public String tags;
}
