/*
 * Response type for endless mode: BaseRes fields plus the EndlessData payload in data.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class EndlessRes extends BaseRes {
    public EndlessData data;
}
