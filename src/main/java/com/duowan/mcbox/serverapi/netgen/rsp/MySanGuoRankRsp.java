/*
 * Holds the current player's single `SanGuoRankInfo` entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.SanGuoRankInfo;

//三国成长路当前玩家排名
@SuppressLint("ParcelCreator")
public class MySanGuoRankRsp extends BaseRsp {
    public SanGuoRankInfo data;
}
