/*
 * Holds four TransportCoordinate positions, one per camp plus an initial one; none is set here, so
 * each starts null.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.manager.TransportCoordinate;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SanGuoMapInfo
{
    public TransportCoordinate wei;
    public TransportCoordinate shu;
    public TransportCoordinate wu;
    public TransportCoordinate init;
}
