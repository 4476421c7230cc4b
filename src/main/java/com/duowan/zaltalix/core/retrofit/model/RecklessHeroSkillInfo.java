/*
 * Extends BaseRes with a data map from each string key to a list of RecklessHeroSkill records.
 */
package com.duowan.zaltalix.core.retrofit.model;

import com.duowan.zaltalix.core.model.recklesshero.RecklessHeroSkill;

import java.util.List;
import java.util.Map;

public class RecklessHeroSkillInfo extends BaseRes{
    public Map<String, List<RecklessHeroSkill>> data;
}
