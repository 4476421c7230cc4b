/*
 * Holds a map's respawn points as TransportCoordinate values, and Keep stops ProGuard from
 * stripping or renaming the field.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import com.duowan.mcbox.mconlinefloat.manager.TransportCoordinate;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class WarVMapInfo {
    public List<TransportCoordinate> respawnPoints;
}
