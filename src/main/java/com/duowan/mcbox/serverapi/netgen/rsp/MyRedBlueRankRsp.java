/*
 * Holds the current player's single red-blue ranking entry in `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.RedBlueRankInfo;

//红蓝大战当前玩家排名
public class MyRedBlueRankRsp extends BaseRsp {

    public RedBlueRankInfo data;
}
