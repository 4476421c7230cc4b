/*
 * Declares a Realm module through its annotation alone; the class itself has no members.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import io.realm.annotations.RealmModule;

@RealmModule
public class TribeNoticeModule {
}
