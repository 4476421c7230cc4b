package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房主设置房间标签和话题
 *
 */
@Keep
@KeepClassMembers
public class SetRoomInfoRsp extends BaseRsp {
}
