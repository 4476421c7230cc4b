/*
 * Pay response whose data field is a single integer value.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class RateInfo extends BasePayRes {
    public int data;

}
