/*
 * Token response with the same fields as the refresh one plus unionid; errcode and errmsg carry
 * failure details as strings.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class WXToken {
    public String errcode;
    public String errmsg;
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
