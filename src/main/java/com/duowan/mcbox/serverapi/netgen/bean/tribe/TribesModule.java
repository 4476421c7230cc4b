/*
 * Declares a Realm module through its annotation alone; the class has no members.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import io.realm.annotations.RealmModule;

@RealmModule
public class TribesModule {
}
