/*
 * Declares a Realm module through @RealmModule; the class body is empty.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

import io.realm.annotations.RealmModule;

@RealmModule
public class FriendInfoModule {
}
