package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 选手互动
 *
 */
@Keep
@KeepClassMembers
public class InteractiveRsp extends BaseRsp {
}
