/*
 * Holds the current player's single war-vocation ranking entry in `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.WarVocationRankInfo;

//战争职业当前玩家排名
public class MyWarVocationRankRsp extends BaseRsp {
    public WarVocationRankInfo data;
}
