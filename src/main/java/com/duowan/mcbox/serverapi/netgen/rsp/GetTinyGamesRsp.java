/*
 * Wraps one `TinyGameBean` returned in the `data` field.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.TinyGameBean;

public class GetTinyGamesRsp extends BaseRsp{
    public TinyGameBean data;
}
