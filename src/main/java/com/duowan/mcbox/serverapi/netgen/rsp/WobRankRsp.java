/*
 * Response that wraps a list of WobRankInfo entries; the lint suppression turns off Android's
 * Parcel creator warning for this type.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import android.annotation.SuppressLint;

import com.duowan.mcbox.serverapi.netgen.bean.WobRankInfo;

import java.util.List;

@SuppressLint("ParcelCreator")
public class WobRankRsp extends BaseRsp {


    public List<WobRankInfo> data;

}
