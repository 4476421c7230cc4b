/*
 * Response carrying a BaseWarRankInfo list in data; the lint check for its missing CREATOR is
 * suppressed.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.BaseWarRankInfo;

import java.util.List;

@SuppressLint("ParcelCreator")
public class BaseWarRankRsp extends BaseRsp {
    public List<BaseWarRankInfo> data;

}
