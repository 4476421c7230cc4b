/*
 * Wraps one `LuckyDogInfo` returned in the `data` field.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.LuckyDogInfo;

public class LuckyDogRsp extends BaseRsp {
    public LuckyDogInfo data;
}
