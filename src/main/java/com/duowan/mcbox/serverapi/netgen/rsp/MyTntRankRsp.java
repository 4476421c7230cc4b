/*
 * Holds the current player's single `TntRankInfo` entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.TntRankInfo;

//皇室之战当前玩家排名
@SuppressLint("ParcelCreator")
public class MyTntRankRsp extends BaseRsp{

    public TntRankInfo data;
}
