/*
 * Holds the full `TntRankInfo` leaderboard list. The annotation silences lint's missing-`CREATOR`
 * check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.TntRankInfo;

import java.util.List;

//皇室之战
@SuppressLint("ParcelCreator")
public class TntRankRsp extends BaseRsp {
    public List<TntRankInfo> data;
}
