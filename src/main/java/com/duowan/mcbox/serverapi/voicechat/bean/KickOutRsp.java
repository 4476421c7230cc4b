package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 房主踢人
 *
 */
@Keep
@KeepClassMembers
public class KickOutRsp extends BaseRsp {
}
