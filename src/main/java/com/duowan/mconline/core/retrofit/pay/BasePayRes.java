/*
 * Holds the code and message fields that every pay response class extending it inherits.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BasePayRes {
    public int code;
    public String message;
}
