/*
 * Holds the full reckless-hero ranking list of `RecklessHeroRankInfo` entries.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.RecklessHeroRankInfo;

import java.util.List;

//乱世英雄
public class RecklessHeroRankRsp extends BaseRsp {
    public List<RecklessHeroRankInfo> data;
}
