/*
 * Wraps a DataBean with an int type and two long values named start and end.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class WatchFortReport {
    public int type;
    public long start;
    public long end;
    public DataBean data;
}
