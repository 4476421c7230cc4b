/*
 * Carries user account search hits, the total found and the query time.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.UserAccountInfo;

import java.util.List;

public class SearchUserRsp extends BaseRsp {
    public List<UserAccountInfo> accounts;
    public int numFound;
    public int qtime;
}
