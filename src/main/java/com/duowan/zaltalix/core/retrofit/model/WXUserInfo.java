/*
 * User profile response with openid and unionid, nickname, sex, location, avatar URL and a
 * privilege list, plus an error code and message as strings.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class WXUserInfo {
    public String openid;
    public String nickname;
    public int sex;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public List<String> privilege;
    public String unionid;
    public String errcode;
    public String errmsg;
}
