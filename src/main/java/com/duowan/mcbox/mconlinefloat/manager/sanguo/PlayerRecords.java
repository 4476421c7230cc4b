/*
 * Package-private set of strings, created empty; HashSet keeps each value at most once and in no
 * set order.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import java.util.HashSet;
import java.util.Set;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class PlayerRecords
{
    Set<String> datas = new HashSet<>();
}
