/*
 * Response holding a code and a Data record of avatar, charm value, nickname, sex and VIP expiry.
 */
package com.duowan.zaltalix.core.retrofit.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CharmValueInfo {
    public int code;
    public Data data;
    /**
     * Data is an inner, non-static class, so each instance is tied to an enclosing CharmValueInfo.
     */
    public class Data{
        public String avatarUrl;
        public int charm;
        public String nickName;
        public int sex;
        public long vipExpireDate;
    }
}
