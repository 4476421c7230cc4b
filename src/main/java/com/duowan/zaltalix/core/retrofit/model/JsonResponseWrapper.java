/*
 * Generic envelope of a code, a message and a data payload, with T setting the payload type for
 * each response.
 */
package com.duowan.zaltalix.core.retrofit.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class JsonResponseWrapper<T> {
    public int code;
    public String msg;
    public T data;
}
