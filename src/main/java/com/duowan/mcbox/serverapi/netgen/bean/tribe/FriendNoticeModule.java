/*
 * Marks this empty class as a Realm module; its body declares nothing.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import io.realm.annotations.RealmModule;

@RealmModule
public class FriendNoticeModule {
}
