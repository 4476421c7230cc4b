/*
 * A block position read from map data; the fields are kept from shrinking so their names stay the
 * data's keys.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * A block position of a mini-game map (where players are sent); the names are the map data's keys.
 */
@Keep
@KeepClassMembers
public class TransportCoordinate {
    public int x;
    public int y;
    public int z;
}
