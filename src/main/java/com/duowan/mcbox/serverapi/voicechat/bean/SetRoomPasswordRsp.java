package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房主设置房间密码
 *
 */
@Keep
@KeepClassMembers
public class SetRoomPasswordRsp extends BaseRsp {
}
