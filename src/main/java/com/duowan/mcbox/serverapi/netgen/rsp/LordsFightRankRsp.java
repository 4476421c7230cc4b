/*
 * Holds a ranking list of `LordsFightRankInfo` entries. The annotation silences Android lint's
 * check for a missing Parcel `CREATOR`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.LordsFightRankInfo;

import java.util.List;

//王者争霸
@SuppressLint("ParcelCreator")
public class LordsFightRankRsp extends BaseRsp  {
    public List<LordsFightRankInfo> data;
}
