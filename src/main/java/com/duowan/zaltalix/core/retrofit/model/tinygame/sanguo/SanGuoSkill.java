/*
 * Three kingdoms skill whose unannotated fields map to JSON keys spelled exactly like them, so the
 * ProGuard keep annotations must stay to protect those names.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo;

import com.duowan.zaltalix.core.retrofit.model.tinygame.McBuffer;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SanGuoSkill {
    public String name;
    public int ver;
    public String icon;
    public int skill_cd;
    public int skill_time;
    public List<McBuffer> buffers;
}
