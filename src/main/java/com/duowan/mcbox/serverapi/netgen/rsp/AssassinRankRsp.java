/*
 * Response carrying an AssassinRankInfo list in data.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.AssassinRankInfo;

import java.util.List;

/**
 * Lint's missing-CREATOR warning is suppressed; the inherited writeToParcel sends only code and
 * desc.
 */
@SuppressLint("ParcelCreator")
public class AssassinRankRsp extends BaseRsp {

   public List<AssassinRankInfo> data;

}
