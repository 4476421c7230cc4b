/*
 * Holds the current player's single `WobRankInfo` entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.WobRankInfo;

//当前玩家排名
@SuppressLint("ParcelCreator")
public class MyWobRankRsp extends BaseRsp {

    public WobRankInfo data;
}
