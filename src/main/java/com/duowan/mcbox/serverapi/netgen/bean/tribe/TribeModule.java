/*
 * Empty class annotated as a Realm module; the annotation carries no arguments.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import io.realm.annotations.RealmModule;

@RealmModule
public class TribeModule {
}
