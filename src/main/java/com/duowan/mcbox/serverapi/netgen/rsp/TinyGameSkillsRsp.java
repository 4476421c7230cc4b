package com.duowan.mcbox.serverapi.netgen.rsp;

/**
 * The skills the player owns in a mini-game; nothing reads more than the answer code yet.
 */
public class TinyGameSkillsRsp extends BaseRsp {
}
