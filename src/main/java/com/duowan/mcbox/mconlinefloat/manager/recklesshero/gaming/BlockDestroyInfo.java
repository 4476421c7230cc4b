/*
 * Plain message recording which client destroyed which block id with which skill; the constructor
 * copies its three arguments into public fields.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BlockDestroyInfo
{
    public String clientId;
    public int blockId;
    public String skillName;

    public BlockDestroyInfo(String clientId, int blockId, String skillName) {
        this.clientId = clientId;
        this.blockId = blockId;
        this.skillName = skillName;
    }
}
