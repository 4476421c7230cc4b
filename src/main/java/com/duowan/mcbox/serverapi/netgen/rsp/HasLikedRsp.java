/*
 * Reports whether something is liked. It defaults to false.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class HasLikedRsp extends BaseRsp {
    public boolean liked = false;
}
