/*
 * Holds the current player's single base-war ranking entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.BaseWarRankInfo;

//当前玩家排名
@SuppressLint("ParcelCreator")
public class MyBaseWarRankRsp extends BaseRsp {

    public BaseWarRankInfo data;
}
