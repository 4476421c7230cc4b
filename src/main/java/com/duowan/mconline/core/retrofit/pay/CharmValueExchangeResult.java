/*
 * Standalone response with code, message and string data; it declares these fields itself instead
 * of extending BasePayRes.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CharmValueExchangeResult {

    public int code;
    public String message;
    public String data;
}
