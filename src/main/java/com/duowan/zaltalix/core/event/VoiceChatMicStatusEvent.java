/*
 * Event reporting mic states in a room: an sn plus PlayerVoiceChatMicStatus entries, each giving
 * seat, identity, profile and opType.
 */
package com.duowan.zaltalix.core.event;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 选手麦状态
 *
 */
@Keep
@KeepClassMembers
public class VoiceChatMicStatusEvent {
    public int sn;

    /**
     * 麦位序号与房主麦状态
     */
    public List<PlayerVoiceChatMicStatus> datas;

    /**
     * Inner, non-static class, so building an entry directly needs an enclosing
     * VoiceChatMicStatusEvent instance.
     */
    @Keep
    @KeepClassMembers
    public class PlayerVoiceChatMicStatus {
        public int seatId; // 选手麦位序号，房主序号为0
        public long uid; // 选手魔盒uid
        public String nickName;
        public String avatarUrl;
        public int sex; // * 0女 1男 2外星人
        public int opType; // * 麦状态：0闭麦 1开麦
    }
}
