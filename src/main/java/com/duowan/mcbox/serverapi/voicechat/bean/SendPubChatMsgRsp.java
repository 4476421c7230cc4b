package com.duowan.mcbox.serverapi.voicechat.bean;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 发送公屏消息
 *
 */
@Keep
@KeepClassMembers
public class SendPubChatMsgRsp extends BaseRsp {
}
