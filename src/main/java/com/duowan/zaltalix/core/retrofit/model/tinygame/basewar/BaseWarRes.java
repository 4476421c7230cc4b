/*
 * Response type for base war: the fields inherited from BaseRes plus the BaseWarData payload in
 * data.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarRes extends BaseRes {
    public BaseWarData data;
}
