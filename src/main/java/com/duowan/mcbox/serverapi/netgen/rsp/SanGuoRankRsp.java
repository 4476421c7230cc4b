/*
 * Holds the full `SanGuoRankInfo` leaderboard list. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.SanGuoRankInfo;

import java.util.List;

//三国成长路排行榜
@SuppressLint("ParcelCreator")
public class SanGuoRankRsp extends BaseRsp {
    public List<SanGuoRankInfo> data;
}
