/*
 * Holds a banner's activity name and optional parameters, kept intact under ProGuard shrinking.
 */
package com.duowan.mcbox.zaltalix.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BannerParamInfo {
    public String activityName = "";
    public BannerParams params = null;

    public class BannerParams {
        public int type;
    }
}
