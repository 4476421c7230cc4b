/*
 * Describes one skill placed in a slot: an int uid, a client id, a slot number and a skill name;
 * no range is enforced on slot.
 */
package com.duowan.mcbox.mconlinefloat.manager.recklesshero.skillselect;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SkillSlotInfo
{
    public int uid;
    public String clientId;
    public int slot;
    public String skillName;

    public SkillSlotInfo(int uid, String clientId, int slot, String skillName) {
        this.uid = uid;
        this.clientId = clientId;
        this.slot = slot;
        this.skillName = skillName;
    }
}
