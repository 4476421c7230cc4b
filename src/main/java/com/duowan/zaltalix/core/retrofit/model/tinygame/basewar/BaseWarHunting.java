/*
 * Describes the hunting section by name, holding two BaseWarItem lists: props and weapons.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.basewar;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BaseWarHunting {
    public String name;

    public List<BaseWarItem> props;

    public List<BaseWarItem> weapons;
}
