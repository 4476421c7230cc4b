/*
 * Response listing all players of a room, with an sn value like the one carried by several
 * voice-chat events.
 */
package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 查询所有用户
 *
 */
@Keep
@KeepClassMembers
public class PlayerListRsp extends BaseRsp {
    public int sn;
    public List<Player> players;
}
