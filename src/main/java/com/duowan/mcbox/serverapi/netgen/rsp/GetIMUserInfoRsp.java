/*
 * Response adding avatarUrl and nickName strings.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class GetIMUserInfoRsp extends BaseRsp {
    public String avatarUrl;
    public String nickName;
}
