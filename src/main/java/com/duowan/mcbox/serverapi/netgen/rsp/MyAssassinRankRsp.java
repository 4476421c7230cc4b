/*
 * Holds the current player's single assassin ranking entry. The annotation silences lint's
 * missing-`CREATOR` check.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.AssassinRankInfo;

//刺客信条当前玩家排名
@SuppressLint("ParcelCreator")
public class MyAssassinRankRsp extends BaseRsp {

    public AssassinRankInfo data;
}
