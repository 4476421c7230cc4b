/*
 * ELMonster subtype used for ELMonsterGroupLevel's boss list; it adds nothing.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.endless;

import android.support.annotation.Keep;

import proguard.annotation.KeepClassMemberNames;

@Keep
@KeepClassMemberNames
public class ELBossMonster extends ELMonster {
}
