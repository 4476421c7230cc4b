/*
 * Carries a list of `Achievement` entries under the key `achievements`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import java.util.List;

public class MedalAchievementRsp extends BaseRsp {
    public List<Achievement> achievements;
}
