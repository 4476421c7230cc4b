/*
 * Pay response extending BasePayRes whose data payload is a single string.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ConsumePropsResult extends BasePayRes {

    public String data;
}
