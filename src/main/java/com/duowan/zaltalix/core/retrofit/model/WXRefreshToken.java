/*
 * Token refresh response with access and refresh tokens, expires_in, openid and scope, plus an
 * error code and message.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class WXRefreshToken {
    public String access_token;
    public String errcode;
    public String errmsg;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
}
