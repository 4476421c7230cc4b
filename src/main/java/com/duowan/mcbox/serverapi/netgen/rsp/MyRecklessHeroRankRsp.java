/*
 * Holds the current player's single reckless-hero ranking entry in `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.RecklessHeroRankInfo;

//乱世英雄当前玩家排名
public class MyRecklessHeroRankRsp extends BaseRsp {
    public RecklessHeroRankInfo data;
}
