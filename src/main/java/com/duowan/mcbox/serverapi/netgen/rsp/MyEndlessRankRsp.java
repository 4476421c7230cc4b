/*
 * Holds the current player's single endless-mode ranking entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.EndlessRankInfo;

//无尽剧毒当前玩排名
@SuppressLint("ParcelCreator")
public class MyEndlessRankRsp extends BaseRsp {

    public EndlessRankInfo data;
}
