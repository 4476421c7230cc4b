/*
 * Serializable product name and count, with its fields kept intact under ProGuard shrinking.
 */
package com.duowan.mcbox.zaltalix.bean;

import java.io.Serializable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ProductPushMsgInfo implements Serializable {
    public String name;
    public int count;
}
