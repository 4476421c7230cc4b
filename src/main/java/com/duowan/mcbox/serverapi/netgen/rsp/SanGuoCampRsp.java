/*
 * Carries camp data as a string-to-string map in `data`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.Map;

public class SanGuoCampRsp extends BaseRsp{
    public Map<String,String> data;
}
