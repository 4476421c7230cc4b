package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房主设置用户麦状态
 *
 */
@Keep
@KeepClassMembers
public class SetPlayerMicStatusRsp extends BaseRsp {
}
