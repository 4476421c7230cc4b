/*
 * Holds the current player's single watch-fort ranking entry in `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.WatchFortRankInfo;

//觉醒守卫当前玩家排名
public class MyWatchFortRankRsp extends BaseRsp {

    public WatchFortRankInfo data;

}
