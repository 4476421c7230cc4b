/*
 * Pay response whose data is a list of VipPricePackageInfo packages.
 */
package com.duowan.mconline.core.retrofit.pay;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class VipPricePackageInfos extends BasePayRes {
    public List<VipPricePackageInfo> data;
}
