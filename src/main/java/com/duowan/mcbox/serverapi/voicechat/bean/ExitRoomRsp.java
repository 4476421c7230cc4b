package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 退出房间
 *
 */
@Keep
@KeepClassMembers
public class ExitRoomRsp extends BaseRsp {
}
