/*
 * Realm module declaration whose annotation carries no arguments and whose body is empty.
 */
package com.duowan.mcbox.mconlinefloat.moudle;

import io.realm.annotations.RealmModule;

@RealmModule
public class PortalModule {

}
