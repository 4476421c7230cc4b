/*
 * Pay response whose data field holds one numeric balance, alongside the inherited code and
 * message.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BalanceInfo extends BasePayRes {
    public double data;

}
