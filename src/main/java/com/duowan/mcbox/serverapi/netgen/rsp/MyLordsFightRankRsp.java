/*
 * Holds the current player's single `LordsFightRankInfo` entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.LordsFightRankInfo;

//王者争霸当前玩家排名
@SuppressLint("ParcelCreator")
public class MyLordsFightRankRsp extends BaseRsp  {

    public LordsFightRankInfo data;
}
