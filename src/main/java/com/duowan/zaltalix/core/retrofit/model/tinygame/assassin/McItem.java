/*
 * Item used throughout this package: it extends Item and adds a float ratio.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

import com.duowan.zaltalix.core.model.wov.Item;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class McItem extends Item {

    public float ratio;
}
