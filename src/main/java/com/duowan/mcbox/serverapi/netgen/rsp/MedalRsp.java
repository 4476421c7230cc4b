/*
 * Carries a list of `MedalInfo` entries, also under the key `achievements`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;

import java.util.List;

public class MedalRsp extends BaseRsp {
    public List<MedalInfo> achievements;
}
